/*
 * Receives WeChat SDK callbacks for payment, sharing and sign-in. onCreate and onNewIntent
 * register the app and hand each intent to the SDK, which calls onReq or onResp on this activity.
 * Payment results are shown in a dialog, and the activity closes when that dialog is dismissed;
 * share results show a toast, and a successful sign-in sends the returned code in a local
 * broadcast before the activity closes.
 */
package com.selratia.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static and replaced on every onCreate, so other code holding it sees the latest instance.
     */
    public static IWXAPI api;

    private Context context = this;

    private void handleIntent(Intent intent) {
        // An intent that holds no WeChat request or answer leaves nothing to show: close at once.
        if (!api.handleIntent(intent, this)) finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent before it is handled.
        setIntent(intent);
        handleIntent(intent);
    }

    // The payment result stays on screen; the activity closes once its dialog is dismissed.
    private void showAndFinish(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    // 微信请求回调
    @Override
    public void onReq(BaseReq baseReq) {

        // Requests coming from WeChat are not handled; the screen just closes.
        finish();

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // 支付回调 (类型 5)
        if (baseResp.getType() == 5) {

            // Error code 0 is success and -2 is a cancel; every other code, including unknown
            // ones, shows the failure message.
            if (baseResp.errCode == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WXEntryActivity.this);
                builder.setMessage("支付成功");
                showAndFinish(builder);
            } else if (baseResp.errCode == -2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WXEntryActivity.this);
                builder.setMessage("用户取消支付");
                showAndFinish(builder);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(WXEntryActivity.this);
                builder.setMessage("支付失败");
                showAndFinish(builder);
            }

        } else {
            // 分享&登录回调
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 分享
                    if (2 == baseResp.getType()) {
                        Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                    } else {
                        // 登录：获取微信传回的code
                        String wxCode = ((SendAuth.Resp) baseResp).code;

                        Intent intent = new Intent();
                        intent.putExtra("CODE", wxCode);
                        // The broadcast stays inside the app (the sign-in screen registers in-app
                        // only); receivers read the code from the "CODE" extra.
                        intent.setPackage("com.selratia");
                        intent.setAction("com.selratia.user.weixin.signin");

                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    break;
                // Failed or cancelled share and sign-in responses close silently.
                default:
                    break;
            }

            // Unlike the payment branch, this closes right away; a toast shown above can outlive
            // the activity.
            finish();
        }

    }

}
