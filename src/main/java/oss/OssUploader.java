package oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.net.URI;

import config.AppConfig;

/**
 * Uploads local files to the object store. Callbacks come on the SDK's thread.
 */
public class OssUploader {

	public static final String BUCKET_NAME = "weiqi";
	public static final String UPLOAD_DIR = "feedback";
	public static final String URL_PREFIX = "http://";
	/** Host part of the public object URL: URL_PREFIX + bucket + "." + ENDPOINT + "/" + key. */
	public static final String ENDPOINT = "localhost:" + URI.create(AppConfig.getHostUrl()).getPort();

	private static final OssUploader INSTANCE = new OssUploader();

	private static Context appContext;

	private OSSClient client;

	public interface UploadCallback {
		void onSuccess(PutObjectRequest request, PutObjectResult result);

		void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException);

		void onProgress(PutObjectRequest request, long currentSize, long totalSize);
	}

	private OssUploader() {}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static OssUploader getInstance() {
		return INSTANCE;
	}

	private synchronized OSSClient getClient() {
		if (client == null) {
			client = new OSSClient(appContext, AppConfig.getOssEndpoint(),
					new OSSPlainTextAKSKCredentialProvider("stand-in", "stand-in"), new ClientConfiguration());
		}
		return client;
	}

	public void upload(String bucket, String objectName, String localPath, String dir, UploadCallback cb) {
		PutObjectRequest request = new PutObjectRequest(bucket, dir + "/" + objectName, localPath);
		request.setProgressCallback(cb::onProgress);
		getClient().asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest req, PutObjectResult result) {
				cb.onSuccess(req, result);
			}

			@Override
			public void onFailure(PutObjectRequest req, ClientException clientException, ServiceException serviceException) {
				cb.onFailure(req, clientException, serviceException);
			}
		});
	}
}
