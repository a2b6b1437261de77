// Stand-in for umeng.UmengShare, the umeng share panel (not served): a dialog lists the platforms and
// reports the choice to the SelectedPlatfromListener; a share answers as when the platform's app is
// absent from the device.
package umeng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class UmengShare {
    /** The panel's platforms and their labels, in SHARE_MEDIA's order. */
    private static final SHARE_MEDIA[] PLATFORMS = SHARE_MEDIA.values();
    private static final String[] LABELS = {"微信", "微信朋友圈", "QQ", "QQ空间", "新浪微博", "腾讯微博"};

    public interface SelectedPlatfromListener {
        void onPlatformSelected(SHARE_MEDIA platform);
    }

    private final Activity activity;
    private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
    private SelectedPlatfromListener platformListener;

    public UmengShare(Activity activity) {
        this.activity = activity;
    }

    public UMSocialService getSocialService() {
        return socialService;
    }

    public void setPlatformListener(SelectedPlatfromListener listener) {
        platformListener = listener;
    }

    /** Shows the platforms; a tap on one goes to the listener set at that time. */
    public void showPopupWindow() {
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (platformListener != null) platformListener.onPlatformSelected(PLATFORMS[which]);
                    }
                })
                .show();
    }

    /** The platform's app is absent, so nothing is sent; the user is told so. */
    public void share(Activity activity, SHARE_MEDIA platform) {
        Toast.makeText(activity, "没有安装" + LABELS[platform.ordinal()], Toast.LENGTH_SHORT).show();
    }
}
