/*
 * An empty interface that declares no methods, so implementing it adds no behaviour.
 */
package dorbedor.myapplication.Countes;

public interface SetOnClindLiniseter {
}
