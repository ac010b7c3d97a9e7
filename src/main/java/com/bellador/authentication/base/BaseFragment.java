/*
 * Base for fragments that inflate a subclass layout, wire an optional shared navigation bar, and
 * send network requests through a shared AsyncRequest. onCreate fills the static Global and
 * AsyncRequest and the version strings. onCreateView inflates the layout, sets up the bar and then
 * calls the subclass's initViews, so the views exist by then. The header setters only touch bar
 * views that were found, and the dialog and request helpers expect the host activity to be a
 * BaseActivity. requestData uses a one-shot request method that falls back to POST after every
 * call.
 */
package com.bellador.authentication.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.http.AsyncRequest;
import com.bellador.authentication.http.TRequestRawCallBack;
import com.bellador.authentication.utils.AppUtil;
import com.bellador.authentication.utils.Global;
import com.bellador.mlibrary.util.AppCheck;
import com.bellador.mlibrary.util.AppInfo;
import com.bellador.mlibrary.util.SystemUtil;
import com.bellador.mlibrary.util.ToastUtil;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;

/***********************************************************
 * BaseFragment: common navigation bar, dialog and request methods <br>
 ***********************************************************/

public abstract class BaseFragment extends Fragment {
    /**
     * Static, so every fragment instance shares the same Global and AsyncRequest; each onCreate
     * reassigns them from the current activity.
     */
    protected static Global global;
    protected static AsyncRequest asyncRequest;
    protected String simpleName;//*Log tag*/
    /**
     * Set in onCreateView; findViewById and findView read it, so they only work after the view has
     * been inflated.
     */
    private View rootView;      //*Cache Fragment View */
    protected String appVersion;
    protected String sysVersion;
    protected TextView closeNavTV;
    protected TextView titleNavTV;
    private ImageView ivRightLeft;
    private ImageView ivRightRight;
    protected Button doneNavBtn;
    protected ImageView backNavIV;
    protected Activity activity;

    /**
     * Method for the next requestData call only; the five-argument requestData resets it to POST
     * after each call.
     */
    private RequestMethod requestMethod=RequestMethod.POST;/* 请求方式，默认是post*/


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        global=Global.getInstance(getActivity());
        asyncRequest=global.asyncRequest();
        simpleName=getClass().getSimpleName();
        // The versions are read only while still empty, so a repeated onCreate on the same
        // instance keeps the first values; getParams adds them to every parameter map.
        if(TextUtils.isEmpty(appVersion)){
            appVersion=AppInfo.getAppVersionName(getContext());
        }
        if(TextUtils.isEmpty(sysVersion)){
            sysVersion= SystemUtil.getSystemVersion();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView=inflater.inflate(getLayoutId(),container,false);
        // Runs after rootView is set, since initTitle looks up the bar inside it and then hands
        // over to initViews.
        initTitle();
        return rootView;
    }
    /**
     * @Title: getLayoutId
     * @Description: 布局资源id
     */
    protected abstract int getLayoutId();

    /**
     * @Title: initViews
     * @Description: 创建初始化View
     */
    protected abstract void initViews();

    /**
     * @Title: initTitle
     * @Description: 初始化头部导航栏，然后初始化View
     */
    private void initTitle() {
        // The bar is optional: without viewNavigation in the layout, all bar fields stay null and
        // the header setters below do nothing because of their null checks.
        if(rootView.findViewById(R.id.viewNavigation)!=null){
            titleNavTV = (TextView) rootView.findViewById(R.id.tvNavigationTitle);
            backNavIV = (ImageView) rootView.findViewById(R.id.ivNavigationBack);
            closeNavTV = (TextView) rootView.findViewById(R.id.tvNavigationClose);
            titleNavTV = (TextView) rootView.findViewById(R.id.tvNavigationTitle);
            doneNavBtn = (Button) rootView.findViewById(R.id.btnNavigationDone);
            ivRightLeft = (ImageView) rootView.findViewById(R.id.ivRightL);
            ivRightRight = (ImageView) findViewById(R.id.ivRightR);
            // A null or empty title clears the text rather than keeping whatever the layout shows.
            if(!TextUtils.isEmpty(getTitleStr())){
                titleNavTV.setText(getTitleStr());
            }else {
                titleNavTV.setText("");
            }
            // Close and back both finish the activity captured in onAttach; setOnBackClickListener
            // and setOnCloseClickListener can replace these actions later.
            closeNavTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.finishActivity(activity);
                }
            });
            backNavIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.finishActivity(activity);
                }
            });
        }
        // Called whether or not a bar was found, so every subclass gets its initViews hook once
        // per created view.
        initViews();
    }


    /**
     * @Title: getTitleStr
     * @Description: 获得title的内容
     * @return String 
     */
    protected abstract String getTitleStr();
    
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Kept for the close and back handlers and for requestData, which use this field rather
        // than getActivity.
        this.activity=activity;
    }

    /**
     * @Title: showProgressDialog
     * @Description: 显示 上下UI 等待Dialog
     * @param message
     * @param isCancel
     */
    public void showProgressDialog(String message, boolean isCancel) {
        ((BaseActivity)getActivity()).showProgressDialog(message, isCancel);
    }
    
    /**
     * @Title: dismissProgressDialog
     * @Description: 关闭 上下UI 等待Dialog
     */
    public void dismissProgressDialog() {
        ((BaseActivity) getActivity()).dismissProgressDialog();
    }
    /**
     * Searches only the inflated layout, not the whole activity, so it needs onCreateView to have
     * run.
     */
    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }
    /**
     * The cast is unchecked: T is taken from the caller's target type, and a wrong type fails with
     * ClassCastException where the result is assigned.
     */
    public <T extends View> T findView(int id) {
        return (T)findViewById(id);
    }

    /**
     * @Title: setOnBackClickListener
     * @Description: 设置 头部 backBtn
     * @param drawableRes
     * @param listener
     */
    protected void setOnBackClickListener(int drawableRes, View.OnClickListener listener) {
        if (backNavIV != null) {
            // A drawableRes of 0 keeps the current icon and only replaces the click action.
            if (drawableRes > 0)
                backNavIV.setImageResource(drawableRes);
            backNavIV.setOnClickListener(listener);
        }
    }

    /**
     * @Title: setBackVisibility
     * @Description: 设置头部左返回按钮和关闭按钮显示隐藏
     * @param visibility
     */
    protected void setBackVisibility(int visibility) {
        if (backNavIV != null) {
            backNavIV.setVisibility(visibility);
            // Shows or hides the close text together with the back icon; setBackIconVisibility
            // changes only the icon.
            closeNavTV.setVisibility(visibility);
        }
    }

    /**
     * @Title: setBackIconVisibility
     * @Description: 设置头部左返回按钮显示隐藏
     * @param visibility
     */
    protected void setBackIconVisibility(int visibility) {
        if (backNavIV != null) {
            backNavIV.setVisibility(visibility);
        }
    }

    /**
     * @Title: setOnRightLClickListener
     * @Description: 设置 头部右侧左边按钮
     * @param drawableInt
     * @param listener
     */
    protected void setOnRightLClickListener(int drawableInt, View.OnClickListener listener) {
        if (ivRightLeft != null) {
            // A positive resource shows the icon with that image; 0 or less hides it with GONE,
            // yet the listener is still set.
            if (drawableInt > 0) {
                ivRightLeft.setVisibility(View.VISIBLE);
                ivRightLeft.setImageResource(drawableInt);
            } else {
                ivRightLeft.setVisibility(View.GONE);
            }
            ivRightLeft.setOnClickListener(listener);
        }
    }

    /**
     * @Title: setOnRightRClickListener
     * @Description: 设置 头部右侧右边按钮
     * @param drawableInt
     * @param listener
     */
    protected void setOnRightRClickListener(int drawableInt, View.OnClickListener listener) {
        if (ivRightRight != null) {
            // Same rule as the left icon: drawableInt 0, for example, hides the right-hand icon
            // but keeps the listener.
            if (drawableInt > 0) {
                ivRightRight.setVisibility(View.VISIBLE);
                ivRightRight.setImageResource(drawableInt);
            } else {
                ivRightRight.setVisibility(View.GONE);
            }
            ivRightRight.setOnClickListener(listener);
        }
    }

    /**
     * @Title: setOnDownClickListener
     * @Description: 头部 DOWN
     * @param text
     * @param listener
     */
    protected void setOnDownClickListener(String text, View.OnClickListener listener) {
        if (doneNavBtn != null) {
            // Made visible on every call; a null or empty text gives a visible button with no
            // label.
            doneNavBtn.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(text)) {
                doneNavBtn.setText(text);
            } else {
                doneNavBtn.setText("");
            }
            doneNavBtn.setOnClickListener(listener);
        }
    }

    /**
     * @Title: setBooleanOnDownClickListener
     * @Description: 头部 DOWN
     * @param text
     * @param listener
     * @param setOringe
     * @param color 
     */
    protected void setBooleanOnDownClickListener(String text, View.OnClickListener listener,
                                                 boolean setOringe, int color) {
        if (doneNavBtn != null) {
            doneNavBtn.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(text))
                doneNavBtn.setText(text);
            else
                doneNavBtn.setText("");
            // When true, the button gets the given background color, white text and 6 px side
            // padding; otherwise its layout styling is left as is.
            if (setOringe) {
                doneNavBtn.setBackgroundColor(color);
                doneNavBtn.setTextColor(Color.WHITE);
                doneNavBtn.setPadding(6, 0, 6, 0);
            }
            doneNavBtn.setOnClickListener(listener);
        }
    }

    /**
     * @Title: setOnCloseClickListener
     * @Description: 头部 close
     * @param text
     * @param listener 
     */
    protected void setOnCloseClickListener(String text, View.OnClickListener listener) {
        if (closeNavTV != null) {
            // Forces the close text visible and replaces the finish action set in initTitle.
            closeNavTV.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(text)) {
                closeNavTV.setText(text);
            } else {
                closeNavTV.setText("");
            }
            closeNavTV.setOnClickListener(listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    public void showProgressDialog(String message) {
        // Defaults to a cancelable dialog.
        showProgressDialog(message, true);
    }

    /**
     * Sets the method for this one request and delegates; the method reverts to POST afterwards.
     */
    public void requestData(String action_url, boolean isDialog,
                            HashMap<String, Object> params, String message,
                            TRequestRawCallBack requestCallBack,RequestMethod method) {
        /*======如果没有，会默认使用post请求=========*/
        this.requestMethod=method;
        requestData(action_url,isDialog,params,message,requestCallBack);
    }

    public void requestData(String action_url, boolean isDialog,
                            HashMap<String, Object> params, String message,
                            TRequestRawCallBack requestCallBack) {
        // With no network only a toast is shown and nothing is sent; a host that is not a
        // BaseActivity sends nothing either.
        if(!AppCheck.isNetworkAvailable(activity)){
            ToastUtil.ss(getString(R.string.net_work_error));
        } else if(activity instanceof BaseActivity){
            BaseActivity activity=(BaseActivity)this.activity;
            // A null params map selects the execute overload without parameters; otherwise the map
            // is passed on, so callers usually start from getParams.
            if(params==null)
                asyncRequest.execute(activity,isDialog,simpleName,action_url,message,requestCallBack,requestMethod);
            else
                asyncRequest.execute(activity, isDialog,simpleName, action_url,message, params, requestCallBack,requestMethod);
        }
        // Runs on every path, including the no-network one, so a method given to the six-argument
        // overload never carries over to later calls.
        requestMethod=RequestMethod.POST;
    }

    public void sl(CharSequence text) {
        ToastUtil.sl(text);
    }

    public void ss(CharSequence text) {
        ToastUtil.ss(text);
    }

    public HashMap<String , Object> getParams(){
        // Each call returns a new map with the platform and the versions read in onCreate; callers
        // add their own keys before passing it to requestData.
        HashMap<String , Object> params=new HashMap<>();
        params.put("system","android");
        params.put("appversion",appVersion);
        params.put("sysversion",sysVersion);
        return params;
    }


}
