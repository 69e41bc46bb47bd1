/*
 * Obtains OAID, VAID and AAID through the MSA SDK and reports them once to an MsaCallback. On ARM
 * ABIs, initSdk loads a certificate, taking the content stored in Preferences first and the assets
 * file otherwise. It then sets a 5-second global timeout and starts the SDK with this object as
 * the listener. Depending on the result code, it either waits for the SDK's onSupport call or
 * calls onSupport directly with a fresh IdSupplierImpl. handleIdSupplier lets only the first of
 * these calls reach the callback, storing the OAID through SpUtil on the way.
 */
package com.lorvevia.ergedd.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.dalnotra.attribution.util.DeviceUtil;
import com.dalnotra.attribution.util.SpUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * MSA SDK 封装工具类，用于获取 OAID、VAID、AAID。
 */
public class MsaIdentifierHelper implements IIdentifierListener {

    private static final String TAG = "MsaHelper";
    public volatile boolean idInitialized;
    public boolean certInitialized = false;
    public Application application;
    public String certPath;
    public MsaCallback callback;

    public interface MsaCallback {
        void onIdsReady(String oaid, String vaid, String aaid);
    }

    /**
     * @param application 传入 ApplicationContext
     * @param certPath assets 内证书文件路径
     */
    public MsaIdentifierHelper(Application application, String certPath, MsaCallback callback) {
        // A null application is rejected at once, since certificate loading and SDK start both use
        // it.
        if (application == null) {
            throw new IllegalStateException("Application cannot be null!!");
        }
        this.application = application;
        this.certPath = certPath;
        this.callback = callback;
    }

    /**
     * 读取证书内容：优先使用服务器证书，否则从 assets 中读取。
     *
     * @param context 应用上下文
     * @param path 证书的 assets 路径
     * @return 证书内容字符串，若读取失败则返回空字符串
     */
    public static String loadCert(Context context, String path) {
        // 首先检查服务器证书是否非空
        String cert = getServerCert();
        // Non-empty stored server content takes priority over the bundled asset.
        if (!TextUtils.isEmpty(cert)) {
            Log.w(TAG, "server cert");
            return cert;
        }
        String result = "";
        Log.w(TAG, "local cert");
        // Lines are rejoined with a newline after each one; any read error yields an empty string.
        try (InputStream is = context.getAssets().open(path);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }
            result = sb.toString();
        } catch (Exception e) {
        }
        return result;
    }

    public static String getServerCert() {
        return Preferences.getInstance(AppContext.getApplication()).getOaidContent();
    }

    /**
     * 初始化 MSA SDK。
     */
    public void initSdk()  {
        // The certificate is loaded on each call until InitCert reports success; on non-ARM ABIs
        // it is never loaded.
        if (!certInitialized) {
            String abi = DeviceUtil.getABI();
            if ("armeabi".equals(abi) || "armeabi-v7a".equals(abi) || "arm64-v8a".equals(abi)) {
                try {
                    String cert = loadCert(application, certPath);
                    // Error is caught as well as Exception, so a linkage or native failure inside
                    // the SDK does not reach the caller.
                    certInitialized = MdidSdkHelper.InitCert(application, cert);
                } catch (Error | Exception e) {
                    
                }
            }
        }
        try {
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Error | Exception e) {
           
        }

        // code stays 0 if InitSdk throws; 0 matches none of the handled codes, so it takes the
        // unknown-code branch and calls onSupport.
        int code = 0;
        try {
            code = MdidSdkHelper.InitSdk(application, false, this);
        } catch (Error | Exception e) {
            
        }
        IdSupplierImpl supplier = new IdSupplierImpl();
        processCode(supplier, code);
    }  

    /**
     * 初始化 SDK 过程中处理不同返回码。
     *
     * @param supplier 用于提供 ID 信息的供应对象
     * @param code     MSA SDK 初始化返回的状态码
     */
    private void processCode(IdSupplierImpl supplier, int code) {
        // Every code other than the delayed and synchronous ones calls onSupport directly with the
        // local supplier, so the callback still fires when the SDK cannot supply ids.
        if (code == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            onSupport(supplier);
        } else if (code == 1008612) {
            Log.w(TAG, "device not supported");
            onSupport(supplier);
        } else if (code == 1008613) {
            Log.w(TAG, "failed to load config file");
            onSupport(supplier);
        } else if (code == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            onSupport(supplier);
        } else if (code == 1008614) {
            Log.i(TAG, "result delay (async)");
            // async result will be received via onSupport callback
        } else if (code == 1008615) {
            Log.w(TAG, "sdk call error");
            onSupport(supplier);
        } else if (code == 1008610) {
            // synchronously completed
            Log.i(TAG, "result ok (sync)");
        } else {
            // unknown error code
            Log.w(TAG, "getDeviceIds: unknown code: " + code);
            onSupport(supplier);
        }
    }


    /**
     * 回调中设置身份标识字段。
     *
     * @param idSupplier 身份标识提供对象
     */
    public final void handleIdSupplier(IdSupplier idSupplier) {
        // Ids default to empty strings, so a null supplier still produces a callback with blank
        // values.
        String oaid = "";
        String vaid = "";
        String aaid = "";
        // 设置 oaid、vaid、aaid
        if (!idInitialized) {
            // Double-checked on the volatile flag under a class-wide lock, so only the first
            // onSupport on this instance reaches the callback; later calls, such as an SDK result
            // after a local fallback, are dropped.
            synchronized (MsaIdentifierHelper.class) {
                if (!idInitialized) {
                    idInitialized = true;
                    if (idSupplier != null) {
                        oaid = idSupplier.getOAID();
                        vaid = idSupplier.getVAID();
                        aaid = idSupplier.getAAID();
                        // Only the OAID is persisted.
                        SpUtil.getInstance(application).setOaidMSA(oaid);
                    }
                    callback.onIdsReady(oaid, vaid, aaid);
                }
            }
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        Log.i("dev_log", "MsaHelper onSupport");
        handleIdSupplier(idSupplier);
    }

}
