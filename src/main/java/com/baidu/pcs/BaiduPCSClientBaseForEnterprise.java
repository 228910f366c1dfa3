package com.baidu.pcs;

import android.content.Context;

import com.baidu.pcs.BaiduPCSActionInfo.PCSFileLinkResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSMetaResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;
import com.baidu.pcs.common.BaiduSDKIdentityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request method creates a new action object and gives it the current mbAccessToken, so a
 * token change applies from the next call on.
 */
class BaiduPCSClientBaseForEnterprise extends BaiduPCSClientBase {
    private final static String TAG = "BaiduPCSClient";

    /**
     * Codec names passed to downloadFileAsSpecificCodecType by the MP4 download helpers below.
     */
    public final static String Type_Media_MP4_360P = "MP4_360P";
    public final static String Type_Media_MP4_480P = "MP4_480P";

    /**
     * Creates a new PCS client .
     */
    public BaiduPCSClientBaseForEnterprise() {
        super();
        // Identity values are set even without a Context; they are static on BaiduPCSActionBase,
        // so every client shares the last values set.
        setEquipmentInfo(null);
    }

    /**
     * Creates a new PCS client with provided OAuth access token.
     *
     * @param accessToken
     *            OAuth token provided by BaiduOAuth
     */
    public BaiduPCSClientBaseForEnterprise(String accessToken) {
        super(accessToken);
        setEquipmentInfo(null);
    }

    /**
     * Creates a new PCS client with provided OAuth access token.
     * 初始化Context与accessToken两个参数
     * Context用于获取设备的必要信息
     * @param accessToken
     *            OAuth token provided by BaiduOAuth
     */
    public BaiduPCSClientBaseForEnterprise(Context context, String accessToken) {
        super(context, accessToken);
        setEquipmentInfo(context);
    }

    /**
     * Initialize Client instance 初始化BaiduPCSFileClient
     * 
     * @param context
     *            上下文
     * @param appId appid
     * @param pcsMode PCS 模式
     * @param logPathRoot 日志目录
     * @param userName 用户名
     * @return the client, or null if userName or context is null
     */
    public BaiduPCSFileClient initializeAndGetBaiduPCSFileClient(final Context context, final int appId,
            final int pcsMode, final String logPathRoot, final String userName) {
        // userName and context must be set
        BaiduPCSFileClient fileClient = null;
        // userName is checked first, so when both are null only that error is logged; either way
        // the result is null.
        if (userName == null) {
            BaiduPCSLog.e(TAG, "userName is null");
        } else if (context == null) {
            BaiduPCSLog.e(TAG, "context is null");
        } else {
            // Refreshes the shared identity from this Context before the file client is created.
            setEquipmentInfo(context);
            fileClient = BaiduPCSFileClient.getInstance(context, appId, pcsMode, logPathRoot, userName);
        }
        return fileClient;
    }

    /**
     * 销毁分片上传客户端实例，调用此方法会销毁BaiduPCSFileClient实例
     */
    public void destroyBaiduPCSFileClient() {
        // The no-argument getInstance returns an existing client; the null check makes destroying
        // twice, or before initializing, a no-op.
        BaiduPCSFileClient baiduPCSFileClient = BaiduPCSFileClient.getInstance();
        if (baiduPCSFileClient != null) {
            baiduPCSFileClient.destroy();
        }
    }

    /**
     * Downloads a single file stored in PCS.
     *
     * @deprecated
     *
     * @param remotePath
     *            the absolute path on remote PCS of file want to download
     * @param localPath
     *            local target path
     * @return a PCSSimplefiedResponse object contain the requested result
     */
    @Deprecated
    public PCSSimplefiedResponse batchDownloadFile(String remotePath, String localPath) {
        return batchDownloadFile(remotePath, localPath, null);
    }

    /**
     * Downloads a single file stored in PCS.
     *
     * @deprecated
     *
     * @param remotePath file's absolute path on remote PCS server
     * @return a PCSSimplefiedResponse object contain the requested result
     */
    @Deprecated
    public PCSSimplefiedResponse batchDownloadFile(String remotePath, String localPath,
                                                BaiduPCSStatusListener listener) {
        ArrayList<String> remoteDownLoadFiles = new ArrayList<String>();
        // Wraps the single path in a one-element list so the batch path does the work.
        remoteDownLoadFiles.add(remotePath);
        return batchDownloadFiles(remoteDownLoadFiles, localPath, listener);
    }

    /**
     * Downloads a batch of files stored in PCS.
     *
     * @deprecated
     *
     * @param remotePaths a collection of files' absolute path on remote PCS
     *            server
     * @return a PCSSimplefiedResponse object contain the requested result
     */
    @Deprecated
    public PCSSimplefiedResponse batchDownloadFiles(List<String> remotePaths, String localPath) {
        return batchDownloadFiles(remotePaths, localPath, null);
    }

    /**
     * Downloads a batch of files stored in PCS.
     *
     * @deprecated
     *
     * @param remoteDownLoadFiles a collection of files' absolute path on remote
     *            PCS server
     * @return a PCSSimplefiedResponse object contain the requested result
     */
    @Deprecated
    public PCSSimplefiedResponse batchDownloadFiles(List<String> remoteDownLoadFiles, String localPath,
            BaiduPCSStatusListener listener) {
        BaiduPCSDownloader downloader = new BaiduPCSDownloader();
        // A fresh downloader per call; it holds no state between downloads.
        downloader.setAccessToken(mbAccessToken);
        return downloader.batchDownloadFiles(remoteDownLoadFiles,localPath, listener);
    }

    /**
     * 创建文件链接
     * @param path 明文路径
     */
    public PCSFileLinkResponse createFileLink(String path) {
        BaiduPCSFileLink fileLink = new BaiduPCSFileLink();
        fileLink.setAccessToken(mbAccessToken);
        return fileLink.createFileLink(path);
    }

    public PCSFileLinkResponse createWebFileLink(String path) {
        BaiduPCSFileLink fileLink = new BaiduPCSFileLink();
        fileLink.setAccessToken(mbAccessToken);
        // Same setup as createFileLink but calls createwebFileLink for a web link.
        return fileLink.createwebFileLink(path);
    }

    public PCSFileLinkResponse createWebFileLink(ArrayList<String> paths) {
        BaiduPCSFileLink fileLink = new BaiduPCSFileLink();
        fileLink.setAccessToken(mbAccessToken);
        return fileLink.createwebFileLink(paths);
    }

    public PCSSimplefiedResponse deleteFileLink(String path) {
        BaiduPCSFileLink fileLink = new BaiduPCSFileLink();
        fileLink.setAccessToken(mbAccessToken);
        return fileLink.deleteFileLink(path);
    }

    /**
     * Returns a PCSMetaResponse object contain the META of a path in PCS.
     *
     * @param path
     *            the absolute path on remote PCS of meta-data want to get from
     *            PCS.
     * @return a PCSMetaResponse object contain the requested result
     */
    public PCSMetaResponse meta(String path, boolean needChildren) {
        BaiduPCSMeta pcsMeta = new BaiduPCSMeta();
        pcsMeta.setAccessToken(mbAccessToken);
        return pcsMeta.meta(path, needChildren);
    }
    /**
     * Returns the token login URL, or an empty string on failure.
     *
     * @param redirect_uri
     *            redirect_uri
     */
    public String getTokenLoginUrl(String redirect_uri) {
        String loginUrl;
        BaiduPCSTokenLogin tokenlogin = new BaiduPCSTokenLogin();
        tokenlogin.setAccessToken(mbAccessToken);
        try {
            // Uses an empty scope. Any exception yields "" rather than null, so callers test for
            // empty; the two-argument overload below lets exceptions propagate.
            loginUrl = tokenlogin.getTokenLoginUrl(redirect_uri,"");
        } catch (Exception e) {
            loginUrl = "";
            e.printStackTrace();
        }
        return loginUrl;
    }
    /**
     * Returns the token login URL.
     *
     * @param redirect_uri
     *            redirect_uri
     * @param scope
     *            scope
     */
    public String getTokenLoginUrl(String redirect_uri,String scope) {
        BaiduPCSTokenLogin tokenlogin = new BaiduPCSTokenLogin();
        tokenlogin.setAccessToken(mbAccessToken);
        return tokenlogin.getTokenLoginUrl(redirect_uri,scope);
    }

    /**
     * downloadFileAsMP4360P
     * @param remotePath
     * @param localPath
     * @return PCSSimplefiedResponse
     */
    public PCSSimplefiedResponse downloadFileAsMP4360P(String remotePath, String localPath) {
        return downloadFileAsSpecificCodecType(remotePath, localPath, Type_Media_MP4_360P, null);
    }

    /**
     * downloadFileAsMP4360P
     * @param remotePath
     * @param localPath
     * @param listener
     * @return PCSSimplefiedResponse
     */
    public PCSSimplefiedResponse downloadFileAsMP4360P(String remotePath, String localPath,
            BaiduPCSStatusListener listener) {
        return downloadFileAsSpecificCodecType(remotePath, localPath, Type_Media_MP4_360P, listener);
    }

    /**
     * downloadFileAsMP4480P
     * @param remotePath
     * @param localPath
     * @return PCSSimplefiedResponse
     */
    public PCSSimplefiedResponse downloadFileAsMP4480P(String remotePath, String localPath) {
        return downloadFileAsSpecificCodecType(remotePath, localPath, Type_Media_MP4_480P, null);
    }

    /**
     * downloadFileAsMP4480P
     * @param remotePath
     * @param localPath
     * @param listener
     * @return PCSSimplefiedResponse
     */
    public PCSSimplefiedResponse downloadFileAsMP4480P(String remotePath, String localPath,
            BaiduPCSStatusListener listener) {
        return downloadFileAsSpecificCodecType(remotePath, localPath, Type_Media_MP4_480P, listener);
    }


    /**
     * setTn and setUid and setUa
     * @param context
     */
    private void setEquipmentInfo(Context context) {
        // Tn is taken from the CID; all three values come from the same Context, so a null Context
        // here affects all of them together.
        BaiduPCSActionBase.setTn(BaiduSDKIdentityManager.getInstance(context).getCID());
        BaiduPCSActionBase.setUa((BaiduSDKIdentityManager.getInstance(context).getUA()));
        BaiduPCSActionBase.setUid((BaiduSDKIdentityManager.getInstance(context).getUID()));
    }

    /**
     * Get max retry times for an PCS action
     *
     * @return max retry times
     */
    public int getMaxRequestRetriesNumber() {
        return BaiduPCSActionBase.getMaxRequestRetriesNumber();
    }

    /**
     * The maximum number of times an action request can be tried. Values
     * not greater than 0 are rejected.
     *
     * @param maxRequestRetriesNumber
     */
    public void setMaxRequestRetriesNumber(int maxRequestRetriesNumber) {
        // Zero and negative values are only logged; the earlier retry limit stays in effect.
        if (maxRequestRetriesNumber <= 0) {
            BaiduPCSLog.e(TAG, "maxRequestRetriesNumber must >0");
        } else {
            BaiduPCSActionBase.setMaxRequestRetriesNumber(maxRequestRetriesNumber);
        }
    }
}
