/*
 * Implements the workbench tab: a banner image over a grid of menu entries, both taken from a
 * WorkBenchBean. The first visit while online fetches /api/Workbench/index, stores the raw JSON
 * under "WorkBench_info" and sets isCache. Later online visits only re-render the bean already in
 * memory. Offline visits rebuild the bean from the stored JSON. Tapping the banner opens its page;
 * a grid entry opens a page with the user's token appended and requires a signed-in user.
 */
package com.brariria.imjczvat.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.activity.LoginActivity;
import com.brariria.imjczvat.adapter.MainWorkbenchGridViewAdapter;
import com.brariria.imjczvat.bean.WorkBenchBean;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.DownloadImageUtil3;
import com.brariria.imjczvat.util.Li;
import com.brariria.imjczvat.util.MyGson;
import com.brariria.imjczvat.util.SharedPreferencesUnit;
import com.brariria.imjczvat.util.WebUtil;
import com.brariria.imjczvat.web.CallBackUtil;
import com.brariria.imjczvat.web.OkhttpUtil;

import okhttp3.Call;

public class MainWorkbenchFragment extends BaseFragment {
    private GridView mGridview;
    private ImageView logoIv;
    private MainWorkbenchGridViewAdapter adapter;
    private WorkBenchBean bean;
    /**
     * Set after the first successful fetch and never cleared, so each fragment instance fetches at
     * most once while online.
     */
    private boolean isCache;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_workbench, container, false);
        initView(view);
        initEvent();
        return view;
    }

    private void initEvent() {
        logoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bean == null)
                    return;
               // Only the first banner entry is used, both here and in setData.
               AppUtil.toWebView(getActivity(),bean.getBanner().get(0).getJump_url(),bean.getBanner().get(0).getTitle());
            }
        });
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //Url拼接token
                if (AppStore.userBean == null) {
                    new AlertDialog.Builder(getActivity()).setTitle("您还未登录").setMessage("现在要登录吗?").setPositiveButton("马上", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtil.toActivity(getActivity(), LoginActivity.class);

                        }
                    }).setNegativeButton("暂不",null).create().show();

                } else {
                    if(bean == null)
                        return;
                    // The token is appended to jump_url as given; for example, jump_url "a/b" with
                    // token "T" becomes "a/b?token=T". Grid position i indexes getMenu() directly,
                    // so the adapter order must match the menu list.
                    String url = bean.getMenu().get(i).getJump_url() + "?token=" + AppStore.userBean.getAccess_token();
                    AppUtil.toWebView(getActivity(),url,bean.getMenu().get(i).getTitle());
                }

            }
        });
    }

    private void initView(View view) {
        setTitleText(view, "工作台");
        setBackButtonVisible(view, false);
        mGridview = (GridView) view.findViewById(R.id.gv_workbench);
        logoIv = (ImageView) view.findViewById(R.id.iv_workbench_logo);
        adapter = new MainWorkbenchGridViewAdapter(getActivity());
        mGridview.setAdapter(adapter);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Going offline takes precedence over isCache, so an offline visit always re-reads the
        // stored JSON rather than reusing the bean in memory.
        if(!WebUtil.isConn(getApplicationContext())) {
            bean = MyGson.GsonToBean(SharedPreferencesUnit.getInstance(getContext()).loadString("WorkBench_info"), WorkBenchBean.class);
            setData();
        } else if(!isCache){
            getData();
        } else {
            setData();
        }
    }

    private void getData() {
        showProgressDialog();
        OkhttpUtil.okHttpGet("/api/Workbench/index", new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                hideProgressDialog();
                // A failure is only logged; bean keeps its previous value and nothing is shown to
                // the user.
                Li.e(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                // An HTML page or an error marker in the body stops processing before anything is
                // parsed or cached.
                if(response.contains("<!DOCTYPE html>")){
                    printn("服务器错误");
                    return;
                }
                if (response != null) {
                    if(response.contains("errorMSG")){
                        printn(response.substring(9));
                        return;
                    }
                    if(response.contains("token已失效")){
                        printn("登录信息已失效,请重新登录");
                        return;
                    }
                   bean = MyGson.GsonToBean(response,WorkBenchBean.class);
                  // The raw response is stored rather than the bean, so the offline path reparses
                  // it through the same GsonToBean call.
                  SharedPreferencesUnit.getInstance(getContext()).saveString("WorkBench_info",response);
                    isCache = true;
                    setData();

                }

            }
        });
    }

    private void setData() {
        // Without a bean, from a failed fetch or an empty cache, the banner and grid are left
        // unchanged.
        if (bean == null)
            return;
        DownloadImageUtil3.getInstance(getContext()).setImage(logoIv,bean.getBanner().get(0).getImg_path(),R.drawable.icon_workbench_logo);
        // The menu list is handed to the adapter on every visible call that reaches here.
        adapter.addList(bean.getMenu());
    }
}
