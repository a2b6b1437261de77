/*
 * Routes one share request to WeChat chat, WeChat Moments, QQ, QZone, Sina Weibo or Tencent Weibo.
 * The constructor builds the UmengShare helper, registers the QQ and QZone SSO handlers with the
 * Umeng social SDK and creates the static WeChat API. share and shareFromImageView show the Umeng
 * platform popup and install a listener. When a platform is picked, the listener shrinks the image
 * with compressBitmap, using the launcher icon if no image is available. For WeChat it then sends
 * a webpage message directly; for the other platforms it puts a share content object on the social
 * service and then calls UmengShare.share.
 */
package com.selratia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import umeng.UmengShare;

/**
 * 分享类：统一提供微信、微信朋友圈、QQ、QQ空间、新浪微博、腾讯微博的分享入口。
 */
public class ShareProxy {
	/**
	 * Owns the platform popup, the selection listener and the social service; it is created in the
	 * constructor and every other method depends on it.
	 */
	UmengShare umengShare;

	/** IWXAPI 是第三方app和微信通信的openapi接口 **/
	public static IWXAPI wxApi;

	/**
	 * Each shareVia method replaces its field with a fresh object, so only the content from the
	 * latest share to that platform is kept.
	 */
	private TencentWbShareContent tencentWbContent;
	private SinaShareContent sinaContent;
	private QZoneShareContent qzoneContent;
	private QQShareContent qqContent;
	Activity activity;

	/**
	 * On a new instance this.activity starts as null, so for any non-null activity the branch runs
	 * and the SDKs are set up once per ShareProxy.
	 */
	public ShareProxy(Activity activity) {
		if (this.activity != activity) {
			umengShare = new UmengShare(activity);
			this.activity = activity;
			// 初始化各个平台的SDK
			initSdks(activity);
		}
	}

	/** 获取友盟分享服务 **/
	public UMSocialService getSocialService() {
		return umengShare.getSocialService();
	}

	/**
	 * The SSO handlers are added first, then the static wxApi is created and registered;
	 * constructing another ShareProxy replaces wxApi for all callers.
	 */
	private void initSdks(Activity activity) {
		addSsoHandlers(activity);
		// AppId不能为空
		wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(),
				"YOUR_WEIXIN_APP_ID");
		// AppId不能为空
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	/**
	 * Any scene other than 0 goes to Moments. wxApi must already be set by the constructor,
	 * otherwise this throws a NullPointerException.
	 */
	final void sendWeChatWebpage(int scene, String title, String content,
			Bitmap thumb, String targetUrl) {
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = targetUrl;
		WXMediaMessage message = new WXMediaMessage(webPage);
		message.title = title;
		message.description = content;
		message.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// transaction字段用于唯一标识一个请求
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		// 0 是聊天界面，1是朋友圈
		req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		// The request is handed to WeChat and this method returns at once; the outcome is not
		// reported back here.
		wxApi.sendReq(req);
	}

	/**
	 * Both handlers take the same app id and key and must be added to the SDK before a QQ or QZone
	 * share is attempted.
	 */
	private void addSsoHandlers(Activity activity) {// 添加QQ、Qzone平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * Only stores the content on the social service; nothing is posted until umengShare.share is
	 * called for TENCENT.
	 */
	private void shareViaTencentWeibo(String title, String content,
			UMImage shareImage, String targetUrl) {
		tencentWbContent = new TencentWbShareContent();
		tencentWbContent.setShareContent(content);
		tencentWbContent.setTitle(title);
		tencentWbContent.setShareImage(shareImage);
		tencentWbContent.setTargetUrl(targetUrl);

		getSocialService().setShareMedia(tencentWbContent);
	}

	final void shareViaSina(String title, String content, UMImage shareImage,
			String targetUrl) {
		sinaContent = new SinaShareContent();
		sinaContent.setShareContent(content);
		sinaContent.setTitle(title);
		sinaContent.setShareImage(shareImage);
		sinaContent.setTargetUrl(targetUrl);

		getSocialService().setShareMedia(sinaContent);
	}

	final void shareViaQQ(String title, String content, UMImage shareImage,
			String targetUrl) {
		qqContent = new QQShareContent();
		qqContent.setShareContent(content);
		qqContent.setTitle(title);
		qqContent.setShareImage(shareImage);
		qqContent.setTargetUrl(targetUrl);
		getSocialService().setShareMedia(qqContent);
	}

	final void shareViaQZone(String title, String content, UMImage shareImage,
			String targetUrl) {
		qzoneContent = new QZoneShareContent();
		qzoneContent.setShareContent(content);
		qzoneContent.setTitle(title);
		qzoneContent.setShareImage(shareImage);
		qzoneContent.setTargetUrl(targetUrl);
		getSocialService().setShareMedia(qzoneContent);
	}

	/**
	 * 分享内容
	 * 
	 * @param shareTitle
	 *            分享的标题
	 * @param shareContent
	 *            分享的内容
	 * @param shareBitmap
	 *            分享的图片
	 * @param shareUrl
	 *            分享的链接
	 */
	public void share(final String shareTitle, final String shareContent,
			final Bitmap shareBitmap, final String shareUrl) {
		// The listener is replaced on every call, so a pick in the popup always uses the arguments
		// of the most recent share or shareFromImageView call.
		umengShare.showPopupWindow();
		umengShare
				.setPlatformListener(new UmengShare.SelectedPlatfromListener() {
					@Override
					public void onPlatformSelected(SHARE_MEDIA platform) {
						// 分享图片压缩到30K以下
						Bitmap shareBm = shareBitmap == null ? BitmapFactory
								.decodeResource(activity.getResources(),
										R.drawable.ic_launcher)
								: compressBitmap(shareBitmap, 30 * 1024);

						/** umeng分享图片 **/
						if (shareBm == null) {
							// compressBitmap returns null when it fails, so the launcher icon is
							// used in that case too.
							shareBm = BitmapFactory.decodeResource(
									activity.getResources(),
									R.drawable.ic_launcher);
						}
						// The UMImage is only used by the Umeng platforms; the WeChat branches
						// pass the Bitmap itself as the thumbnail.
						UMImage umImage = new UMImage(activity, shareBm);
						if (platform == SHARE_MEDIA.WEIXIN) {
							// Without the WeChat app, the user only sees a toast and nothing is
							// sent.
							if (!wxApi.isWXAppInstalled()) {
								Toast.makeText(activity, "没有安装微信", 300).show();
							} else {
								sendWeChatWebpage(0, shareTitle, shareContent,
										shareBm, shareUrl);
							}
						} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
							if (!wxApi.isWXAppInstalled()) {
								Toast.makeText(activity, "没有安装微信", 300).show();
							} else {
								sendWeChatWebpage(1, shareTitle, shareContent,
										shareBm, shareUrl);
							}
						} else if (platform == SHARE_MEDIA.QZONE) {
							// url 分享后的跳转链接地址
							shareViaQZone(shareTitle, shareContent, umImage,
									shareUrl);
							// The content must be set before share is called, because share reads
							// whatever media is currently set on the social service.
							umengShare.share(activity, platform);
						} else if (platform == SHARE_MEDIA.SINA) {
							shareViaSina(shareTitle, shareContent, umImage,
									shareUrl);
							umengShare.share(activity, platform);
						} else if (platform == SHARE_MEDIA.QQ) {
							shareViaQQ(shareTitle, shareContent, umImage,
									shareUrl);
							umengShare.share(activity, platform);
						} else if (platform == SHARE_MEDIA.TENCENT) {
							shareViaTencentWeibo(shareTitle, shareContent,
									umImage, shareUrl);
							umengShare.share(activity, platform);
						}
					}
				});
	}

	/**
	 * 分享的图片从ImageView上获得
	 * 
	 * @param shareTitle
	 *            分享的标题
	 * @param shareContent
	 *            分享内容
	 * @param shareRef
	 *            包含分享图片的ImageView的弱引用
	 * @param shareUrl
	 *            分享的链接
	 * 
	 *            避免内存泄漏
	 */
	public void shareFromImageView(final String shareTitle,
			final String shareContent,
			final WeakReference<ImageView> shareRef, final String shareUrl) {
		umengShare.showPopupWindow();
		umengShare
				.setPlatformListener(new UmengShare.SelectedPlatfromListener() {
					@Override
					public void onPlatformSelected(SHARE_MEDIA platform) {
						// A null reference, a collected ImageView or an empty ImageView each stop
						// the share with the same toast, before any platform branch runs.
						if (shareRef == null) {
							Toast.makeText(activity, "图片获取失败", 300).show();
							return;
						}
						if (shareRef.get() == null) {
							Toast.makeText(activity, "图片获取失败", 300).show();
							return;
						}
						if (shareRef.get().getDrawable() == null) {
							Toast.makeText(activity, "图片获取失败", 300).show();
							return;
						}
						// The drawable is cast to BitmapDrawable to reach its Bitmap.
						BitmapDrawable shareBitmap = (BitmapDrawable) shareRef
								.get().getDrawable();

						// 分享图片压缩到30K以下
						Bitmap shareBm = (shareBitmap != null) ? compressBitmap(
								shareBitmap.getBitmap(), 30 * 1024)
								: BitmapFactory.decodeResource(
										activity.getResources(),
										R.drawable.ic_launcher);
						if (shareBm == null) {
							shareBm = BitmapFactory.decodeResource(
									activity.getResources(),
									R.drawable.ic_launcher);
						}
						/** umeng分享图片 **/
						UMImage umImage = new UMImage(activity, shareBm);
						if (platform == SHARE_MEDIA.WEIXIN) {
							if (!wxApi.isWXAppInstalled()) {
								Toast.makeText(activity, "没有安装微信", 300).show();
							} else {
								sendWeChatWebpage(0, shareTitle, shareContent,
										shareBm, shareUrl);
							}
						} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
							if (!wxApi.isWXAppInstalled()) {
								Toast.makeText(activity, "没有安装微信", 300).show();
							} else {
								sendWeChatWebpage(1, shareTitle, shareContent,
										shareBm, shareUrl);
							}
						} else if (platform == SHARE_MEDIA.QZONE) {
							// url 分享后的跳转链接地址
							shareViaQZone(shareTitle, shareContent, umImage,
									shareUrl);
							umengShare.share(activity, platform);
						} else if (platform == SHARE_MEDIA.SINA) {
							shareViaSina(shareTitle, shareContent, umImage,
									shareUrl);
							umengShare.share(activity, platform);
						} else if (platform == SHARE_MEDIA.QQ) {
							shareViaQQ(shareTitle, shareContent, umImage,
									shareUrl);
							umengShare.share(activity, platform);
						} else if (platform == SHARE_MEDIA.TENCENT) {
							shareViaTencentWeibo(shareTitle, shareContent,
									umImage, shareUrl);
							umengShare.share(activity, platform);
						}
					}
				});
	}

	/**
	 * bitmap压缩到fitSize以下
	 * 
	 * @param bitmap
	 *            原图
	 * @param fitSize
	 *            目标字节数
	 * @return 压缩后的图片，失败时为null
	 */
	public final static Bitmap compressBitmap(Bitmap bitmap, long fitSize) {
		// Encodes to PNG, decodes with a sample size aimed at about 100x100, then re-encodes as
		// JPEG at falling quality until the bytes fit or the quality runs out, and decodes the
		// final bytes.
		Bitmap newBitmap = null;
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			// 这里的100，表示不压缩
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			byte[] datas = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// For a 400x300 bitmap, the sample size is 3, so it decodes to about 133x100.
			opts.inSampleSize = calculateSampleSize(bitmap, 100, 100);
			opts.inJustDecodeBounds = false;
			newBitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length,
					opts);
			out.reset();
			// The PNG size of the downsampled bitmap decides whether any JPEG passes are needed;
			// if it already fits, the loop is skipped.
			newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			int steps = 10;
			int quality = 90;
			// The JPEG qualities tried are 90, 80, …, 10, then 5, 2 and 1: once quality reaches 2
			// or less, the step is halved and the quality is set to the new step.
			while (out.toByteArray().length > fitSize) {
				out.reset();
				newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				quality -= steps;
				if (quality <= 2) {
					steps /= 2;
					quality = steps;
				}
				// After the pass at quality 1 the step becomes 0 and quality becomes 0, which ends
				// the loop even if the output is still larger than fitSize.
				if (quality == 0) {
					break;
				}
			}
			// The result comes from the last encoded bytes, so it can still exceed fitSize when
			// even quality 1 was too large.
			byte[] bb = out.toByteArray();
			newBitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Callers treat null as failure and fall back to the launcher icon.
			newBitmap = null;
		}
		return newBitmap;
	}

	/**
	 * bitmap的采样率
	 * 
	 * @param bitmap
	 *            原图
	 * @param reqWidth
	 *            目标宽度
	 * @param reqHeight
	 *            目标高度
	 * @return 宽高比例中较小的一个，至少为1
	 */
	public final static int calculateSampleSize(Bitmap bitmap, int reqWidth,
			int reqHeight) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		int inSampleSize = 1;
		// A zero target in either dimension returns 1, which avoids dividing by zero.
		if (reqWidth != 0 && reqHeight != 0) {
			if (height > reqHeight || width > reqWidth) {

				final int heightRatio = Math.round((float) height
						/ (float) reqHeight);
				final int widthRatio = Math.round((float) width
						/ (float) reqWidth);

				// The smaller rounded ratio is taken, so the decoded image is not much smaller
				// than the target in either dimension; for 400x300 with 100x100, the ratios 3 and
				// 4 give 3.
				inSampleSize = heightRatio < widthRatio ? heightRatio
						: widthRatio;
			}
		}
		return inSampleSize;
	}
}
