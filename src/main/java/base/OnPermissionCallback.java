package base;

/**
 * 权限申请结果回调
 */
public interface OnPermissionCallback {

	void onGranted();
}
