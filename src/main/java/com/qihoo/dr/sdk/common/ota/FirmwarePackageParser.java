/*
 * Loads the firmware package stored locally for a camera model. It reads the XML config and builds
 * a FirmwarePackageInfo from its FirmwarePackage root element. It then validates the fields and
 * accepts the package only if the zip file's MD5 equals the recorded value. parse2 is the public
 * entry point and returns null on any failure instead of throwing. The public static fields act as
 * shared overrides: while one is non-null, parseElement uses it in place of the matching XML
 * attribute on every later parse.
 */
package com.qihoo.dr.sdk.common.ota;

import android.text.TextUtils;

import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.FirmwarePathUtil;
import com.qihoo.dr.utils.Md5Util;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 固件包解析类
 */
public final class FirmwarePackageParser {
    /**
     * Each of these, when non-null, replaces the same-named XML attribute in parseElement.
     * forceUpdate has no matching use there.
     */
    public static String version;
    public static String versionCode;
    public static String forceUpdate;
    public static String binSize;
    public static String zipSize;
    public static String model;
    public static String md5;

    private static FirmwarePackageInfo parseLocal(String model) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }

        // The config and zip paths both come from the same model with the same argument, and
        // both files must exist.
        String configPath = FirmwarePathUtil.getFwXmlName(model, 1);
        DRLog.i("FirmwarePackageParser", "parseLocal configPath=" + configPath);

        File configFile = new File(configPath);
        // A missing config returns null before the zip path is even built.
        if (!configFile.exists()) {
            DRLog.i("FirmwarePackageParser", "parseLocal configPath=" + configPath + " errMsg=file does not exist");
            return null;
        }

        String packagePath = FirmwarePathUtil.getFwZipName(model, 1);
        File packageFile = new File(packagePath);
        DRLog.i("FirmwarePackageParser", "parseLocal packagePath=" + packagePath);

        if (!packageFile.exists()) {
            DRLog.i("FirmwarePackageParser", "parseLocal packagePath=" + packagePath + " errMsg=file does not exist");
            return null;
        }

        FirmwarePackageInfo packageInfo = null;
        // Parse errors are logged and leave packageInfo null, which the check below turns into a
        // null result.
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = db.parse(configFile);
            Element element = document.getDocumentElement();
            // The root name is compared ignoring case, so "firmwarepackage" is accepted. Any other
            // root leaves packageInfo null.
            if (element.getNodeName().compareToIgnoreCase("FirmwarePackage") == 0) {
                packageInfo = parseElement(element);
            }
        } catch (Exception e) {
            DRLog.e("FirmwarePackageParser", "parseLocal", e);
        }
        boolean isPackageOK;
        if (packageInfo == null) {
            isPackageOK = false;
            DRLog.i("FirmwarePackageParser", "isPackageOK=" + false + " packageInfo=null");
        } else {
            isPackageOK = packageInfo.isValid();
            DRLog.i("FirmwarePackageParser", "isPackageOK=" + isPackageOK + " " + "packageInfo " + packageInfo.toString());
        }
        if (!isPackageOK) {
            return null;
        }

        // compareTo is case-sensitive, so the recorded MD5 must match Md5Util's output exactly,
        // including the case of the hex letters.
        if (packageInfo.getMd5().compareTo(Md5Util.fileMd5(packageFile)) != 0) {
            DRLog.i("FirmwarePackageParser", "parseLocal check md5 error");
            return null;
        }

        // The type and path are set only after every check has passed. That is what lets
        // openInputStream return a stream for this package.
        packageInfo.setPackageType(FirmwarePackageInfo.FirmwarePackageType.FirmwarePackageType_Local);
        packageInfo.packagePath = packagePath;
        DRLog.i("FirmwarePackageParser", "parseLocal packageInfo " + packageInfo.toString());

        return packageInfo;
    }

    /**
     * Needs a non-null element that has attributes. DOM getAttribute returns "" for an absent
     * attribute, so missing fields become "" and are rejected later by isValid. time and
     * packageDesc always come from the XML. Any exception gives null.
     */
    private static FirmwarePackageInfo parseElement(Element element) {
        FirmwarePackageInfo packageInfo = null;
        if (null != element && element.hasAttributes()) {
            try {
                packageInfo = new FirmwarePackageInfo();
                packageInfo.md5 = null == md5 ? element.getAttribute("md5") : md5;
                packageInfo.setModel(null == model ? element.getAttribute("model") : model);
                packageInfo.version = null == version ? element.getAttribute("version") : version;
                packageInfo.versionCode = null == versionCode ? element.getAttribute("versionCode") : versionCode;
                packageInfo.zipSize = null == zipSize ? element.getAttribute("zipSize") : zipSize;
                packageInfo.setBinSize(null == binSize ? element.getAttribute("binSize") : binSize);
                packageInfo.time = element.getAttribute("time");
                packageInfo.packageDesc = element.getAttribute("packageDesc");
            } catch (Exception e) {
                packageInfo = null;
            }
        }
        return packageInfo;
    }

    /**
     * 解析固件包<br>
     *
     * @param model     相机型号
     * @return 解析成功返回固件包信息FirmwarePackageInfo类，失败返回null
     */
    public static FirmwarePackageInfo parse2(String model) {
        return parseLocal(model);
    }
}
