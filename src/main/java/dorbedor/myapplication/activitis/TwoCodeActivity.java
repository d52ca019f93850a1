/*
 * Shows the launching Intent's "id" extra as a QR code. createCode asks ZXing's QRCodeWriter for a
 * square bit matrix, copies it pixel by pixel into a black-and-white ARGB bitmap, and the result
 * goes into the two_code image view. An encoding failure is logged, and the image view then keeps
 * its layout content.
 */
package dorbedor.myapplication.activitis;

import dorbedor.myapplication.R;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

//订单二维码，上车时出示
public class TwoCodeActivity extends AppCompatActivity {

    /**
     * Edge length in pixels of both the requested matrix and the bitmap, so the pixel array holds
     * SIZE * SIZE = 160000 entries.
     */
    private static final int SIZE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_code);
        String id = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.title)).setText("二维码");
        findViewById(R.id.back_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            ((ImageView) findViewById(R.id.two_code)).setImageBitmap(createCode(id));
        } catch (WriterException e) {
            // Only WriterException is caught here; the screen still opens with its title and back
            // button.
            Log.e("TwoCodeActivity", "QR code failed", e);
        }
    }

    private Bitmap createCode(String content) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE);
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // The layout is row-major: point (x, y) goes to index y * SIZE + x, so (3, 2)
                // lands at 803. Set bits become black and clear ones white.
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 keeps the full Color ints, so black and white stay opaque.
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
    }
}
