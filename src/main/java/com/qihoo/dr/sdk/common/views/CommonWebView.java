/*
 * WebView that removes three named JavaScript interfaces by reflection when it is built. Above API
 * 23, addJavascriptInterface uses the platform method directly; on API 23 and lower it uses
 * injected script instead. Each registered object is kept in jsInterfaces, and every add rebuilds
 * one script that defines window.<name> objects. Their methods call prompt() with a
 * 'MyApp:'-prefixed JSON message naming the object, method and arguments, and the script is loaded
 * as a javascript: URL. Touch events are refused while touchEnabled is false.
 */
package com.qihoo.dr.sdk.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.qihoo.dr.utils.DRLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CommonWebView extends WebView {

	/**
	 * Names of public Object methods, left out of each generated JavaScript object. getMethods
	 * also returns inherited Object methods, and overloads such as the several wait methods are
	 * all matched by name.
	 */
	private static final String[] HIDDEN_METHOD_NAMES =
			{
					"getClass",
					"hashCode",
					"notify",
					"notifyAll",
					"equals",
					"toString",
					"wait"
			};
	private HashMap<String, Object> jsInterfaces;
	private String jsCode = null;
	private boolean touchActive = false;
	private boolean touchEnabled = true;

	public CommonWebView(Context context) {
		super(context);
		initJsBridge();
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initJsBridge();
	}

	public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initJsBridge();
	}

	private void initJsBridge() {
		jsInterfaces = getJsInterfaceMap();
		removeUnsafeJsInterfaces();
	}


	private HashMap<String, Object> getJsInterfaceMap() {
		if (jsInterfaces == null) {
			jsInterfaces = new HashMap<String, Object>();
		}
		return jsInterfaces;
	}

	private void removeUnsafeJsInterfaces() {
		try {
			invokeWebViewMethod("removeJavascriptInterface", "searchBoxJavaBridge_");
		} catch (Exception e) {
		}
		try {
			invokeWebViewMethod("removeJavascriptInterface", "accessibility");
		} catch (Exception e) {
		}
		try {
			invokeWebViewMethod("removeJavascriptInterface", "accessibilityTraversal");
		} catch (Exception e) {
		}
	}


	/**
	 * getDeclaredMethod looks only at methods declared on WebView itself. Reflection errors are
	 * printed here, so callers only see runtime exceptions.
	 */
	private void invokeWebViewMethod(String methodName, String arg) {
		try {
			Method method = WebView.class.getDeclaredMethod(methodName, String.class);
			method.setAccessible(true);
			method.invoke(this, arg);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("JavascriptInterface")
	public void addJavascriptInterface(Object object, String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		// Build.VERSION_CODES.M is API 23, so the prompt bridge below serves API 23 and lower.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			super.addJavascriptInterface(object, name);
			return;
		}
		// Older versions: expose the interface through a prompt()-based JS bridge
		if (jsInterfaces == null) {
			jsInterfaces = getJsInterfaceMap();
		}
		jsInterfaces.put(name, object);
		// The script is rebuilt on every call, so it covers all stored interfaces.
		jsCode = buildJsCode();
		injectJsCode();
	}

	/**
	 * Runs the script in the current page. A null or empty script, as when no interfaces are
	 * stored, is skipped, and any exception is ignored.
	 */
	private void injectJsCode() {
		try {
			if (!TextUtils.isEmpty(jsCode)) {
				loadUrl(jsCode);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Wraps the code for every stored entry in one immediately invoked function, giving
	 * javascript:(function JsAddJavascriptInterface_(){...})().
	 */
	private String buildJsCode() {
		if (jsInterfaces.size() == 0) {
			jsCode = null;
			return null;
		}
		Set<Map.Entry<String, Object>> set = jsInterfaces.entrySet();
		Iterator<Map.Entry<String, Object>> iterator = set.iterator();
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:(");
		sb.append("function JsAddJavascriptInterface_(){");
		try {
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entries = iterator.next();
				String interfaceName = entries.getKey();
				Object interfaceObj = entries.getValue();
				appendJsInterface(interfaceName, interfaceObj, sb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append("}");
		sb.append(")()");
		return sb.toString();
	}


	private static void appendJsInterface(String interfaceName, Object interfaceObj, StringBuilder sb) {
		if (TextUtils.isEmpty(interfaceName) || interfaceObj == null) {
			return;
		}
		Class mObjClazz = interfaceObj.getClass();
		// If window.<name> already exists the then-branch is empty, so re-running the whole script
		// on a later add leaves objects already defined in the page alone.
		sb.append("if(typeof(window.");
		sb.append(interfaceName);
		sb.append(")!='undefined'){");
		sb.append("}else {");
		sb.append("    window.");
		sb.append(interfaceName);
		sb.append("={");
		for (Method method : mObjClazz.getMethods()) {
			String methodName = method.getName();
			boolean isFilter = false;
			for (String name : HIDDEN_METHOD_NAMES) {
				if (name.equals(methodName)) {
					isFilter = true;
					break;
				}
			}
			if (isFilter) {
				continue;
			}
			sb.append("        ");
			sb.append(methodName);
			sb.append(":function(");
			Type[] paramTypes = method.getParameterTypes();
			int paramNum = paramTypes.length;
			// Example: a method with two parameters gives max 1, so the loop writes "arg0," and
			// the tail writes "arg1", producing function(arg0,arg1).
			if (paramNum > 0) {
				int max = paramNum - 1;
				for (int i = 0; i < max; i++) {
					sb.append("arg");
					sb.append(i);
					sb.append(",");
				}
				sb.append("arg");
				sb.append(max);
			}
			sb.append(") {");
			Type returnType = method.getReturnType();
			// Non-void methods return whatever prompt() hands back to the page, so the result
			// reaches JavaScript as a string or null.
			if (returnType != void.class) {
				sb.append("            return prompt('MyApp:'+");
			} else {
				sb.append("            prompt('MyApp:'+");
			}
			sb.append("JSON.stringify({");
			sb.append("obj:'");
			sb.append(interfaceName);
			sb.append("',");
			sb.append("func:'");
			sb.append(methodName);
			sb.append("',");
			sb.append("args:[");
			if (paramNum > 0) {
				int max = paramNum - 1;
				for (int i = 0; i < max; i++) {
					sb.append("arg");
					sb.append(i);
					sb.append(",");
				}
				sb.append("arg");
				sb.append(max);
			}
			sb.append("]})");
			sb.append(");");
			sb.append("        }");
			sb.append(", ");
		}
		sb.append("    };");
		sb.append("}");

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DRLog.d("CommonWebView", "onTouchEvent event = " + event +
				" mTouchEnable = " + touchEnabled);
		// When touchEnabled is false the event is refused, so the page gets no touches. Otherwise
		// touchActive is set before normal WebView handling.
		if (!touchEnabled) {
			return false;
		}
		this.touchActive = true;
		return super.onTouchEvent(event);
	}

}
