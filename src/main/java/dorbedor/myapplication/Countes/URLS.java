package dorbedor.myapplication.Countes;

public interface URLS {
    //服务器地址可由系统属性 app.server 设置
    String POST = System.getProperty("app.server", "http://203.0.113.10:8088") + "/API/UserManagement.asmx/GetList?type=";
    //login
    String GETTOKEN="GetToken";
    //获取用户详情信息
    String GETUSER="GetUser";
    //分割线
    String WAYLINE="Line";
    //出发地
    String GetBase="GetBase";
    String GetIntegralInfo="GetIntegralInfo";
    //穿筛选
    String Mark="Mark";
    //订单页面信息显示
    String Order="Order";
    //乘机人的列表 获取信息
    String GetUser="GetUser";
    //乘机人  添加
    String addPassenger="addPassenger";
    //乘机人 更新某条记录
    String updatePassenger="updatePassenger";
    //乘机人 删除
    String deletePassenger="deletePassenger";
    //根据Token查询这个乘客信息 用于更新内容时和用户相关性检测
    String GetPassenger="GetPassenger";
    //Line1
    String Line1="Line1";
    //用于根据订单号和Token查询订单相关
    String GetMoney="GetMoney";
    //获取软件新版本信息
    String GetNewSoftware="GetNewSoftware";
    //用户注册
    String userRegister="userRegister";
    String OrderPay="OrderPay";
    //检测是否已签到过
    String GetSign="GetSign";
    //用户签单提交
    String gSign="Sign";
    //启动后根据Token和用户 检测红点
    String Getorderupdate="Getorderupdate";
    String Sign="Sign";
    //支付签名服务器地址可由系统属性 app.signing 设置
    String signatures=System.getProperty("app.signing", "http://203.0.113.20:8088") + "/signatures_url.aspx";
    String startaddress="Base";
    String endaddress="Destination";
    //账户充值页面
    String recharge="recharge";
    String rechargetc="rechargetc";
    //更多页面的明细接口
    String integralconfig="integralconfig";
    String about="about";
    String jphone="jphone";
    String kfphone="kfphone";
    String huodong="huodong";
    //summyorderdet里边  查看订单 返回值
    String orderinfo="orderinfo";
    //推送消息查询
    String message="message";
    String fpassword="fpassword";
}
