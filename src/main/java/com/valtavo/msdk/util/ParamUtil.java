/*
 * Holds the SDK's process-wide state in static fields: the app id, secret and flags read from
 * manifest meta-data, the channel, the signed-in user and the saved account list, the server
 * config, and identity flags. loadConfig must run before the app id, secret and channel getters
 * return values, unless their setters run first. getCommonParams must run before getKid, and
 * before getUniqueKid falls back to the device, because both read the device entity it captures.
 * The account list is written to two identical files, and loadUserList restores whichever copy
 * exists and rewrites the missing one.
 */
package com.valtavo.msdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODeviceEntity;
import com.startobj.util.device.SODeviceUtils;
import com.startobj.util.file.SOFileUtil;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.AntiAddictionModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.model.UserModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 参数工具类
 */
public class ParamUtil {
	/**
	 * 调试模式
	 */
	public static boolean isDebug;

	/**
	 * 游戏ID
	 */
	private static String mAppID;

	/**
	 * 微信公众号ID
	 */
	private static String mWxAppID;

	/**
	 * 游戏密钥
	 */
	private static String mAppsecret;

	/**
	 * 渠道号
	 */
	private static String mChannel;

	/**
	 * 旧帐号openid
	 */
	private static String mOldOpenid;

	/**
	 * 旧帐号名称
	 */
	private static String mOldName;

	/**
	 * 用户实体类
	 */
	private static UserModel mUserModel;

	/**
	 * 用户实体类列表
	 */
	private static List<UserModel> mUserModelList = new ArrayList<UserModel>();

	/**
	 * 公共请求参数键值对
	 */
	private static HashMap<String, String> mCommonParams;

	/**
	 * 配置参数
	 */
	private static ConfigModel mConfigModel;

	/**
	 * 内部公告实体类
	 */
	private static AnnouncementModel mAnnouncementModel;

	/**
	 * 防沉迷实体类
	 */
	private static AntiAddictionModel mAntiAddictionModel;

	/**
	 * 小球菜单实体类列表
	 */
	private static List<BallMenuModel> mMenuModelList = new ArrayList<BallMenuModel>();

	/**
	 * 设备信息
	 */
	private static SODeviceEntity mDeviceEntity;

	/**
	 * 是否需要实名
	 */
	private static String mNeedIdentity;

	/**
	 * 是否强制实名
	 */
	private static String mForceIdentity;

	/**
	 * 实名认证状态
	 */
	private static String mIdentityStatus;

	/**
	 * 是否需要绑定游客帐号
	 */
	private static String mNeedBind;

	/**
	 * 横竖屏类型
	 */
	private static int mScreenType;

	/**
	 * 当前角色
	 */
	private static RoleModel mLoginRoleEntity;

	/**
	 * 获取AppID
	 * 
	 * @return AppID
	 */
	public static String getAppID() {
		return mAppID;
	}

	public static void setAppID(String appID) {
		ParamUtil.mAppID = appID;
	}

	public static String getAppsecret() {
		return mAppsecret;
	}

	public static void setAppsecret(String appsecret) {
		ParamUtil.mAppsecret = appsecret;
	}

	public static String getWxAppID() {
		return mWxAppID;
	}

	public static void setWxAppID(String wxAppID) {
		ParamUtil.mWxAppID = wxAppID;
	}

	/**
	 * 获取渠道号
	 * 
	 * @return 渠道号
	 */
	public static String getChannel() {
		return mChannel;
	}

	public static void setChannel(Activity activity, String channel) {
		SPUtil.setChannel(activity, channel);
		ParamUtil.mChannel = channel;
	}

	/**
	 * 获取旧帐号名称
	 * 
	 * @return 旧帐号名称
	 */
	public static String getOldName() {
		return mOldName;
	}

	public static void setOldName(String oldName) {
		ParamUtil.mOldName = oldName;
	}

	/**
	 * 获取旧帐号openid
	 * 
	 * @return 旧帐号openid
	 */
	public static String getOldOpenid() {
		return mOldOpenid;
	}

	public static void setOldOpenid(String oldOpenid) {
		ParamUtil.mOldOpenid = oldOpenid;
	}

	public static UserModel getUserModel() {
		return mUserModel;
	}

	/**
	 * saveUserEntityList reads this user, so it must be set before that method is called.
	 */
	public static void setUserModel(UserModel mUserModel) {
		ParamUtil.mUserModel = mUserModel;
	}

	public static HashMap<String, String> getCommonParams() {
		return mCommonParams;
	}

	public static void setCommonParams(HashMap<String, String> mCommonParams) {
		ParamUtil.mCommonParams = mCommonParams;
	}

	public static ConfigModel getConfigModel() {
		return mConfigModel;
	}

	/**
	 * NetworkUtil.obtainConfig calls this with each fully parsed reply. Once the value is
	 * non-null, ParamUtil.obtainConfig stops fetching.
	 */
	public static void setConfigModel(ConfigModel mConfigModel) {
		ParamUtil.mConfigModel = mConfigModel;
	}

	/**
	 * 获取公告
	 * 
	 * @return 公告模型实体类
	 */
	public static AnnouncementModel getAnnouncementModel() {
		return mAnnouncementModel;
	}

	public static void setAnnouncementModel(AnnouncementModel mAnnouncementModel) {
		ParamUtil.mAnnouncementModel = mAnnouncementModel;
	}

	/**
	 * 获取防沉迷
	 * 
	 * @return 防沉迷模型实体类
	 */
	public static AntiAddictionModel getAntiAddictionModel() {
		return mAntiAddictionModel;
	}

	public static void setAntiAddictionModel(AntiAddictionModel mAntiAddictionModel) {
		ParamUtil.mAntiAddictionModel = mAntiAddictionModel;
	}

	/**
	 * 是否需要实名
	 * 
	 * @return
	 */
	public static String getNeedIdentity() {
		return mNeedIdentity;
	}

	public static void setNeedIdentity(String mNeedIdentity) {
		ParamUtil.mNeedIdentity = mNeedIdentity;
	}

	/**
	 * 是否强制实名
	 * 
	 * @return
	 */
	public static String getForceIdentity() {
		return mForceIdentity;
	}

	public static void setForceIdentity(String mForceIdentity) {
		ParamUtil.mForceIdentity = mForceIdentity;
	}

	/**
	 * 实名认证状态
	 * 
	 * @return
	 */
	public static String getIdentityStatus() {
		return mIdentityStatus;
	}

	public static void setIdentityStatus(String mIdentityStatus) {
		ParamUtil.mIdentityStatus = mIdentityStatus;
	}

	/**
	 * 是否需要绑定
	 * 
	 * @return
	 */
	public static String getNeedBind() {
		return mNeedBind;
	}

	public static void setNeedBind(String mNeedBind) {
		ParamUtil.mNeedBind = mNeedBind;
	}

	/**
	 * 获取用户实体类列表
	 * 
	 * @return 用户实体类列表
	 */
	public static List<UserModel> getUserModelList() {
		Log.e("XiPuSDK_TAG", "getUserModelList() size" + mUserModelList.size());
		return mUserModelList;
	}

	/**
	 * Replaces the list and writes it to both cache files at once. The list passed in becomes the
	 * live list that saveUserEntityList later changes in place.
	 */
	public static void setUserModelList(Activity activity, List<UserModel> mUserModelList) {
		ParamUtil.mUserModelList = mUserModelList;
		persistUserList(activity);
	}

	/**
	 * 获取小球菜单实体类列表
	 * 
	 * @return 小球菜单模型实体类列表
	 */
	public static List<BallMenuModel> getMenuModelList() {
		return mMenuModelList;
	}

	public static void setMenuModelList(List<BallMenuModel> mMenuModelList) {
		ParamUtil.mMenuModelList = mMenuModelList;
	}

	public static int getScreenType() {
		return mScreenType;
	}

	/**
	 * 设置是横屏还是竖屏
	 * 
	 * @param screenType
	 */
	public static void setScreenType(int screenType) {
		ParamUtil.mScreenType = screenType;
	}

	/**
	 * 是否激活
	 */
	private static boolean mIsActivate;

	/**
	 * 是否激活
	 * 
	 * @return
	 */
	public static boolean isActivate() {
		return mIsActivate;
	}

	public static void setIsActivate(boolean mIsActivate) {
		ParamUtil.mIsActivate = mIsActivate;
	}

	/**
	 * 获取当前角色
	 * 
	 * @return 当前角色
	 */
	public static RoleModel getLoginRoleEntity() {
		return mLoginRoleEntity;
	}

	public static void setLoginRoleEntity(RoleModel mLoginRoleEntity) {
		ParamUtil.mLoginRoleEntity = mLoginRoleEntity;
	}

	public static boolean isUseJrtt()
	{
		return mIsUseJrtt;
	}
	/**
	 * Set only by loadConfig from the xp_use_jrtt meta-data flag, and false when that key is
	 * absent.
	 */
	private static boolean mIsUseJrtt;

	public static String getJrttAppname() {
		return mJrttAppname;
	}

	public static String getJrttChannel() {
		return mJrttChannel;
	}

	public static int getJrttAid() {
		return mJrttAid;
	}

	private static String mJrttAppname;
	private static String mJrttChannel;
	/**
	 * Set only by loadConfig. Bundle.getInt gives 0 when the xp_jrtt_aid entry is missing.
	 */
	private static int mJrttAid;

	/**
	 * 读取配置文件参数
	 */
	public static void loadConfig(Activity activity) {
		
		// When SOCommonUtil.hasContext rejects the activity, nothing is loaded and every field
		// keeps its earlier value.
		if (!SOCommonUtil.hasContext(activity)){
			return;
		}

		try {// 抛NameNotFoundException异常.
			PackageManager packageManager = activity.getPackageManager();
			String packageName = activity.getPackageName();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// The channel is resolved in order: shared preferences, then a META-INF/channel_ entry
			// inside the APK, then the fallback "demo". The fallback also turns on isDebug for the
			// rest of the process.
			mChannel = getChannel(activity);

			if (TextUtils.isEmpty(mChannel)) {
				mChannel = getChannelFromApk(activity, "channel_");
			}

			if (TextUtils.isEmpty(mChannel)) {
				mChannel = "demo";
				isDebug = true;
				SOToastUtil.toastShow(activity, "此信息未配置[游戏渠道:mChannel]时提示，接入方请忽略");
			}

			// metaData is null when the manifest declares no meta-data. In that case this line
			// throws and the catch swallows it, so the app id, secret and every later field stay
			// unset while the channel has already been resolved.
			mAppID = applicationInfo.metaData.getString("xp_appid");
			if (TextUtils.isEmpty(mAppID)) {
				SOToastUtil.toastShow(activity, "此信息未配置[游戏ID:xp_appid]时提示");
			}

			mAppsecret = applicationInfo.metaData.getString("xp_appsecret");
			if (TextUtils.isEmpty(mAppsecret)) {
				SOToastUtil.toastShow(activity, "此信息未配置[游戏密钥:xp_appsecret]时提示");
			}

			mWxAppID = applicationInfo.metaData.getString("xp_wx_appid");
			mIsUseJrtt	= applicationInfo.metaData.getBoolean("xp_use_jrtt",false);
			mJrttAppname = applicationInfo.metaData.getString("xp_jrtt_appname");
			mJrttChannel = applicationInfo.metaData.getString("xp_jrtt_channel");
			mJrttAid = applicationInfo.metaData.getInt("xp_jrtt_aid");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取渠道名
	 */
	@SuppressLint("NewApi")
	public static String getChannelFromApk(Activity activity, String prefixChannel) {
		// 从apk包中获取
		String channelStr = "";
		// Opens the installed APK as a zip and takes the first entry whose name starts with
		// "META-INF/" plus the prefix, then strips that prefix. For example, with prefix
		// "channel_", an entry META-INF/channel_abc yields "abc". When no entry matches or the APK
		// cannot be read, the result is "".
		ApplicationInfo appInfo = activity.getApplicationInfo();
		String sourceDir = appInfo.sourceDir;
		String prefix = "META-INF/" + prefixChannel;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith(prefix)) {
					channelStr = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file handle even when the scan throws.
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// replace removes every occurrence of the prefix in the name, not only the leading one.
		channelStr = channelStr.replace(prefix, "");
		return channelStr;
	}

	/**
	 * 获取公共请求参数
	 * 
	 * @param activity
	 * @return 公共请求参数
	 */
	public static HashMap<String, String> getCommonParams(Activity activity) {

		// Captures fresh device info on every call and keeps it in mDeviceEntity, which getKid
		// below reads. The kid entry must therefore stay after this assignment. The returned map
		// is the same object stored through setCommonParams, so the app_id that NetworkUtil adds
		// to it is also visible through getCommonParams().
		mDeviceEntity = SODeviceUtils.acquireDeviceInfo(activity);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("manufacturer", mDeviceEntity.getManufacturer());
		params.put("model", mDeviceEntity.getModel());
		params.put("serial", mDeviceEntity.getSerial());
		params.put("mac_address", mDeviceEntity.getMacAddress());
		params.put("imei", mDeviceEntity.getImei1());
		params.put("imei2", mDeviceEntity.getImei2());
		params.put("network", mDeviceEntity.getNetwork());
		params.put("os_version", mDeviceEntity.getOSVersionCode());
		params.put("os_version_name", mDeviceEntity.getOSVersionName());
		params.put("screen", mDeviceEntity.getScreen());
		params.put("android_id", mDeviceEntity.getAndroidID());
		params.put("phone", mDeviceEntity.getPhone());
		params.put("kid", getKid(activity));
		// Whatever loadConfig or setChannel last left in the field, or null if neither has run.
		params.put("channel", ParamUtil.getChannel());
		params.put("sdk_version", "v1");
		params.put("sdk_code", "35");
		params.put("app_version_code", mDeviceEntity.getVersionCode() + "");
		params.put("app_version_name", mDeviceEntity.getVersionName());
		params.put("package_name", mDeviceEntity.getPackageName());
		params.put("location", mDeviceEntity.getLocation());
		params.put("platform", getPlatform());
		ParamUtil.setCommonParams(params);
		return params;
	}

	/**
	 * 获取KID
	 * 
	 * @param activity
	 * @return 返回KID
	 */
	public static String getKid(Activity activity) {

		// Prefers a kid saved earlier in the file from SOFileUtil.obtainFilePath. On first run,
		// when that file is absent, the device kid is written there and returned. If the file
		// exists but is empty, or reading it fails, the device kid is returned and the file is not
		// rewritten.
		final String kid = mDeviceEntity.getKid();
		String kidFilePath = SOFileUtil.obtainFilePath(activity, "sysgem", "android_id");
		if (!SOFileUtil.isFileExist(kidFilePath)) {
			try {
				SOFileUtil.writeFileSdcardFile(kidFilePath, kid, false);
			} catch (IOException e) {
				SOLogUtil.e("XiPuSDK_TAG", "kid写入错误", false);
			}
		} else {
			try {
				if (!TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(kidFilePath))) {
					return SOFileUtil.readFileSdcardFile(kidFilePath);
				}
			} catch (IOException e) {
				SOLogUtil.e("XiPuSDK_TAG", "kid读取错误", false);
			}
		}
		return kid;
	}

	/**
	 * 获取KID
	 * <p/>
	 * 优先取文件中的kid，没有再取设备kid并写入文件
	 * 
	 * @param activity
	 * @return
	 */
	public static String getUniqueKid(Activity activity) {
		// Checks two files in order, the same kid file that getKid uses and then a second path,
		// and takes the first non-empty one. Only when both are missing or empty is the device kid
		// taken, and it is written to the second path alone. An IOException at any step returns
		// kid as it stands at that moment, which can be "".
		String kid = "";
		String kidFilePath = SOFileUtil.obtainFilePath(activity, "sysgem", "android_id");
		String androidFilePath = SOFileUtil.obtainFilePath(activity, "android/data/com.valtavo.msdk", "monkey");
		try {
			if (SOFileUtil.isFileExist(kidFilePath) && !TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(kidFilePath))) {
				kid = SOFileUtil.readFileSdcardFile(kidFilePath);
			} else if (SOFileUtil.isFileExist(androidFilePath) && !TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(androidFilePath))) {
				kid = SOFileUtil.readFileSdcardFile(androidFilePath);
			}
			if (TextUtils.isEmpty(kid)) {
				kid = mDeviceEntity.getKid();
				SOFileUtil.writeFileSdcardFile(androidFilePath, kid, false);
			}
		} catch (IOException e) {
			SOLogUtil.e("XiPuSDK_TAG", "kid读写错误", false);
		}
		return kid;
	}

	/**
	 * 获取渠道号
	 * 
	 * @param activity
	 * @return 返回渠道号
	 */
	public static String getChannel(Activity activity) {
		if (!SOCommonUtil.hasContext(activity)){
			return "";
		}
		// Besides returning the value, this overwrites mChannel with the xp_channel preference,
		// even when that preference is empty.
		SharedPreferences sharedPreferences = activity.getSharedPreferences("kwd_info", Activity.MODE_PRIVATE);
		mChannel = sharedPreferences.getString("xp_channel", "");
		return mChannel;
	}

	/**
	 * 缓存登录列表
	 * 
	 * @param activity
	 */
	public static void saveUserEntityList(Activity activity) {
		// Moves the current user to the end of the list by first removing the earliest entry with
		// the same openid. For example, [A, B, C] with current user B becomes [A, C, B]. Each
		// listed user needs a non-null openid, or the comparison throws.
		for (int i = 0; i < mUserModelList.size(); i++) {
			if (mUserModelList.get(i).getOpenid().equals(mUserModel.getOpenid())) {
				mUserModelList.remove(i);
				break;
			}
		}
		mUserModelList.add(mUserModel);
		persistUserList(activity);
	}

	/**
	 * 写入登录用户列表
	 * 
	 * @param activity
	 */
	private static void persistUserList(Activity activity) {
		try {
			// The same content goes to the private files directory and to the obtainFilePath
			// location, so that either copy can restore the other in loadUserList. The content is
			// the header log_msg:[v1] followed by the encrypted JSON of the list. Both writes
			// share one try, so a failure on the first path skips the second.
			String[] paths = new String[2];
			paths[0] = activity.getFilesDir() + File.separator + "qq_acc.info";
			paths[1] = SOFileUtil.obtainFilePath(activity, "sysgem", "qq_acc.info");
			for (int i = 0; i < paths.length; i++) {
				SOFileUtil.writeFileSdcardFile(paths[i], "log_msg:[v1]" + SOFileUtil.encrypt(JSON.toJSONString(mUserModelList)), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadUserList(Activity activity) {
		Log.e("XiPuSDK_TAG", "loadUserList()");
		if (!SOCommonUtil.hasContext(activity)){
			return;
		}

		try {
			String content = "";
			String sysPath = SOFileUtil.obtainFilePath(activity, "sysgem", "qq_acc.info");
			String filesPath = activity.getFilesDir() + File.separator + "qq_acc.info";
			// The obtainFilePath copy takes priority, and its content is used even when empty. The
			// files-directory copy is written only when it is missing and that content is
			// non-empty. Otherwise the files-directory copy is read and copied back to the other
			// path.
			if (SOFileUtil.isFileExist(sysPath)) {
				content = SOFileUtil.readFileSdcardFile(sysPath);
				if (!SOFileUtil.isFileExist(filesPath)) {
					if (!TextUtils.isEmpty(content)) // 补写files目录下的缓存文件
					{
						SOFileUtil.writeFileSdcardFile(filesPath, content, false);
					}
				}
			} else {
				if (SOFileUtil.isFileExist(filesPath)) {
					content = SOFileUtil.readFileSdcardFile(filesPath);
					if (!TextUtils.isEmpty(content)) // 补写sd目录下的缓存文件
					{
						SOFileUtil.writeFileSdcardFile(sysPath, content, false);
					}
				}
			}
			if (TextUtils.isEmpty(content)) {
				return;
			}

			// For content "log_msg:[v1]XYZ", '[' is at index 8, so wordIndex is 9, ']' is at 11,
			// version becomes "v1", and the payload is everything after index 11. Content with no
			// ']' gives version "" and takes the header-less branch, which strips the 8-character
			// "log_msg:" instead.
			int wordIndex = content.indexOf("[") + 1;
			int lastIndex = content.indexOf("]");

			String version = "";
			if (lastIndex != -1) {
				version = content.substring(wordIndex, lastIndex);
			}
			// Any other version tag deletes both copies and leaves the in-memory list as it was.
			if (!"v1".equals(version) && !"".equals(version)) {
				SOFileUtil.deleteFile(sysPath);
				SOFileUtil.deleteFile(filesPath);
			} else {
				if ("".equals(version)) {
					content = content.substring("log_msg:".length());
				} else {
					content = content.substring(lastIndex + 1);
				}
				content = SOFileUtil.decrypt(content);
				mUserModelList = JSON.parseArray(content, UserModel.class);
				// A null parse result is replaced with an empty list, so callers of
				// getUserModelList can call size() without a null check.
				if (mUserModelList == null) {
					mUserModelList = new ArrayList<UserModel>();
				}
				Log.e("XiPuSDK_TAG", "mUserModelList size" + mUserModelList.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 配置未加载时拉取配置
	 * 
	 * @param activity
	 * @param handler
	 */
	public static void obtainConfig(Activity activity, final Handler handler) {
		// Fetches only while no config is stored. Because NetworkUtil stores the model only after
		// a parsed reply, a failed fetch keeps this null and a later call retries. When a config
		// already exists, no request is made and the handler receives no message.
		if (mConfigModel == null) {
			NetworkUtil.obtainConfig(activity, handler);
		}
	}

	/**
	 * 拿accesstoken
	 *
	 * @return accesstoken
	 */
	public static String getAccesstoken() {
		// Returns "" rather than null when no user is set.
		if(mUserModel != null){
			return mUserModel.getAccesstoken();
		}
		return "";
	}

	/**
	 * 获取操作系统
	 */
	public static String getPlatform()
	{
		return "android";
	}
}
