/*
 * Shows a paged, pull-to-refresh list of accounts whose kind comes from the "type" extra (AGENT or
 * PROPRIETARY). The "isAgent" extra marks a viewer who is an agent, and it changes both the data
 * and the actions shown. initData picks the endpoint and title, then loadAgents fetches page 0.
 * Scrolling near the end fetches more pages, and addAgents maps each AgentBean into an AgentModel
 * in the shared items list that AgentAdapter draws. For non-agent viewers, add and edit open
 * AddAgentActivity for result code 1201 and reload on success, and delete posts a status change
 * and drops the row. One loading flag keeps list loads and status updates from overlapping.
 */
package com.torlanex.android.maoyaozhibo.ui.main.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.AgentBean;
import com.torlanex.android.maoyaozhibo.model.AgentModel;
import com.torlanex.android.maoyaozhibo.model.AgentResultBean;
import com.torlanex.android.maoyaozhibo.model.Re_ModifyArtistModel;
import com.torlanex.android.maoyaozhibo.ui.search.SingleSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the SwipeRefreshLayout listener in initViews, so a pull gesture calls onRefresh,
 * which reloads from page 0.
 */
public class AgentManagerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final int AGENT = 1;              // 经纪人管理
    public static final int PROPRIETARY = 2;        // 独家管理

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AgentAdapter adapter;
    /**
     * Read from the "type" extra in initViews. initData, addAgents and the adapter all branch on
     * it, and a value other than AGENT or PROPRIETARY matches none of their cases.
     */
    private int listType = 0;
    /**
     * True for an agent viewer. It hides the menu, the remark and the edit and delete buttons, and
     * in PROPRIETARY mode it switches to the invitation endpoint and login-type labels.
     */
    private boolean isAgent = false;
    /**
     * Read from "isAgent2" and only forwarded to AddAgentActivity when adding, never when editing.
     */
    private boolean isSubAgent = false;
    private String url;
    /**
     * Zero-based index of the next page to request. It is reset to 0 on refresh and incremented
     * after each successful response, so it is 1 after the first load.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * Taken from totalPageCount in every response. Scroll paging stops once page reaches it.
     */
    private int totalPages = 0;

    /**
     * Backing list for AgentAdapter. It is cleared only when a refresh response succeeds, so old
     * rows stay visible while a refresh is in flight or if it fails.
     */
    private List<AgentModel> items = new ArrayList<>();
    /**
     * Shared by loadAgents and updateAgentStatus. While it is set, a new call to either returns at
     * once instead of queuing.
     */
    private boolean loading = false;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Agent viewers get no add/search menu. initViews calls invalidateOptionsMenu after
        // reading isAgent so this runs again with the real value.
        if (!isAgent) {
            getMenuInflater().inflate(R.menu.menu_agent, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Uses request code 1201, the same code as the edit button, so onActivityResult reloads
        // the list after either screen returns OK.
        if (id == R.id.add) {
            Intent intent = new Intent(AgentManagerActivity.this,AddAgentActivity.class);
            intent.putExtra("type",listType);
            intent.putExtra("isAgent2",isSubAgent);
            startActivityForResult(intent,1201);
        } else if (id == R.id.search) {
            Intent intent = new Intent(this, SingleSearchActivity.class);
            // The agent list searches agents. Any other list type searches accounts.
            intent.putExtra(SingleSearchActivity.SEARCH_TYPE, listType == AGENT ? SingleSearchActivity.SEARCH_AGENT : SingleSearchActivity.SEARCH_ACCOUNT);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or unrelated result leaves the list as it is.
        if (requestCode == 1201 && resultCode == RESULT_OK){
            loadAgents(true);//刷新列表
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agent_manager;
    }

    @Override
    protected void initViews() {
        // Both flags are read before invalidateOptionsMenu so the rebuilt menu sees them.
        isAgent = getIntent().getBooleanExtra("isAgent", false);
        isSubAgent = getIntent().getBooleanExtra("isAgent2", false);
        invalidateOptionsMenu();

        showBackButton(R.mipmap.back_grey);
        listType = getIntent().getIntExtra("type", 0);
        refreshLayout = findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AgentAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    // Example: with pageSize 20 and 20 items loaded, lastVisibleItem must be 11 or
                    // more and page below totalPages. The first check stops paging when the first
                    // page came back short. The loading flag drops repeated triggers from
                    // successive scroll events.
                    int totalItemCount = manager.getItemCount();
                    // 剩下不足10个item时加载下一页
                    int lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    if (totalItemCount >= pageSize && lastVisibleItem > totalItemCount - 10 && page < totalPages) {
                        loadAgents(false);
                    }
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Only sets url and the title. With no matching case, url stays null.
        switch (listType) {
            case AGENT:
                url = "https://api.example/user/queryagentslist";
                setTitleResource(R.string.manager_agent);
                break;

            case PROPRIETARY:
                if (isAgent) {
                    url = "https://api.example/user/queryinvitationartistlist";
                    setTitleResource(R.string.invite_list);
                } else {
                    url = "https://api.example/user/queryownaccountlist";
                    setTitleResource(R.string.manager_proprietary);
                }
                break;
        }
        loadAgents(true);
    }

    private void loadAgents(final boolean refresh) {
        // A pull-to-refresh that lands here is dropped. Its spinner is cleared when the in-flight
        // call ends in finishLoading.
        if (loading) {
            return;
        }

        loading = true;
        if (refresh) {
            // The pull gesture already shows the spinner, so it is only started for programmatic
            // refreshes such as the first load or a reload after 1201.
            if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
        }
        if (refresh) {
            // Reset before the params are built so a refresh always asks for page 0.
            page = 0;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("size", pageSize + "");
        HttpBuilderFactory.getInstance().newGetBuilder().setUrl(url)
                .setParams(params).execute(new HttpCallback() {
            @Override
            public void onResponse(String result) {
                // Called first in every callback, so the flag and spinner are cleared even if the
                // parsing below throws.
                finishLoading();
                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getInteger("code");
                // Code 100 is treated as success. Any other code shows the server's msg, and 101
                // also sends the user to login.
                if (code == 100) {
                    String value = jsonObject.getString("result");
                    // Clearing here rather than at request time swaps the list only when fresh
                    // data has arrived. Without refresh, the page is appended.
                    if (refresh) {
                        items.clear();
                    }
                    // Advanced before parsing, so the next scroll load asks for the following
                    // page.
                    page++;
                    addAgents(value);
                } else {
                    if (code == 101) {
                        gotoLogin();
                    }
                    ToastUtils.showToast(AgentManagerActivity.this, jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(String result) {
                finishLoading();
            }

            @Override
            public void onFailed(int i, String s) {
                finishLoading();
            }
        });
    }

    private void finishLoading() {
        loading = false;
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void addAgents(String value) {
        // Refreshes totalPages on every page, so a server-side change in count takes effect on the
        // next scroll check.
        AgentResultBean resultBean = JSON.parseObject(value,AgentResultBean.class);
        totalPages = resultBean.getTotalPageCount();
        LogUtils.debug(totalPages);
        List<AgentBean> agentBeans = resultBean.getValue();
        if (agentBeans != null){
            for (AgentBean bean : agentBeans){
                AgentModel model = new AgentModel();
                model.setId(bean.getId());
                // Remarks are kept only for non-agent viewers. bindAgent blanks the remark for
                // agents anyway.
                if(!isAgent){
                    model.setMsg(bean.getRemark());
                }
                switch (listType) {
                    case AGENT:
                        // Money is the localized earning label followed by the raw amount. In
                        // PROPRIETARY mode it is set only for agent viewers.
                        model.setMoney(getResources().getString(R.string.earning) + bean.getAmount());
                        model.setUserName(bean.getUsername());
                        model.setNickName(bean.getName());
                        model.setDetailOne(bean.getCode());
                        model.setDetailTwo(bean.getCount() + "");
                        break;
                    case PROPRIETARY:
                        if(isAgent){
                            model.setMoney(getResources().getString(R.string.earning) + bean.getAmount());
                            // Login type 1 and 2 become the WeChat and QQ labels. Any other value
                            // leaves userName null.
                            if(bean.getLoginType()==1){
                                model.setUserName(getResources().getString(R.string.loginType_wx));
                            }
                            if(bean.getLoginType()==2){
                                model.setUserName(getResources().getString(R.string.loginType_qq));
                            }
                            model.setNickName(bean.getNickname());
                        }else{
                            model.setUserName(bean.getUsername());
                            model.setNickName(bean.getName());
                        }
                        // Both PROPRIETARY branches show course and column counts, turned into
                        // strings for the span code in bindAgent.
                        model.setDetailOne(bean.getCourseCount() + "");
                        model.setDetailTwo(bean.getColumnCount() + "");
                        break;
                }
                items.add(model);
            }
        }

        // Checks the whole list, not just this page, so an empty later page does not show the
        // empty state.
        if (items.size() == 0) {
            noData(true);
        } else {
            noData(false);
        }
        // Full refresh is needed because a refresh may have cleared and replaced every row.
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts a JSON body with the given status and the row's user id. On code 100 it removes the
     * row at position. The delete dialog calls it with status 0.
     */
    private void updateAgentStatus(final int status, final int position) {
        if (loading) {
            return;
        }
        // Sets the same flag as loadAgents, so a scroll load and a status update never run
        // together.
        loading = true;
        showProgressDialog();
        String id = items.get(position).getId();
        Re_ModifyArtistModel artistModel = new Re_ModifyArtistModel();
        artistModel.setStatus(status + "");
        artistModel.setUserId(id);
        String json = JSON.toJSONString(artistModel);
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setUrl("https://api.example/user/modifyarteinfo").setParams_json(json)
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String result) {
                        // Every callback clears the flag and the progress dialog before anything
                        // else, so later failures cannot leave the screen blocked.
                        loading = false;
                        dismissProgressDialog();
                        JSONObject jsonObject = JSON.parseObject(result);
                        int code = jsonObject.getInteger("code");
                        if (code == 100) {
                            ToastUtils.showToast(AgentManagerActivity.this, "操作成功");
                            // Removes the row locally without reloading, so page and totalPages
                            // keep their previous values.
                            items.remove(position);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(AgentManagerActivity.this, jsonObject.getString("msg"));
                            if (code == 101) {
                                gotoLogin();
                            }
                        }
                    }

                    @Override
                    public void onError(String result) {
                        loading = false;
                        dismissProgressDialog();
                        ToastUtils.showToast(AgentManagerActivity.this, "操作失败");
                    }

                    @Override
                    public void onFailed(int errCode, String msg) {
                        loading = false;
                        dismissProgressDialog();
                        ToastUtils.showToast(AgentManagerActivity.this, "操作失败");
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadAgents(true);//刷新列表
    }

    public class AgentAdapter extends RecyclerView.Adapter<AgentAdapter.AgentViewHolder> {

        @Override
        public AgentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        /**
         * Inflated with attachToRoot false because RecyclerView attaches the row itself.
         */
        public AgentViewHolder inflateViewHolder(final ViewGroup parent, final int viewType) {
            return new AgentViewHolder(LayoutInflater.from(AgentManagerActivity.this)
                    .inflate(R.layout.agent_list_item, parent, false));
        }

        /**
         * Every view is given a value or a visibility on each bind. This keeps recycled holders
         * from showing text or buttons from a row they showed before.
         */
        public void bindAgent(AgentViewHolder holder, final int position) {
            final AgentModel model = items.get(position);
            final String userName = model.getUserName();
            final String msg = model.getMsg();
            final String id = model.getId();
            holder.idText.setText("ID:" + id);

            if(isAgent){
                holder.userNameText.setText(userName);
            }else{
                holder.userNameText.setText("用户名：" + userName);
            }
            holder.nickNameText.setText("昵称：" + model.getNickName());

            // An empty string is set explicitly so a recycled row does not keep a previous amount.
            if(!TextUtils.isEmpty(model.getMoney())){
                holder.moneyText.setText(model.getMoney());
            }else{
                holder.moneyText.setText("");
            }

            if (isAgent) {// 本身是经纪人
                holder.msgText.setText("");
            } else if(!TextUtils.isEmpty(msg)){
                holder.msgText.setText("备注：" + msg);
            }else{
                holder.msgText.setText("备注：");
            }

            // Money stays hidden for PROPRIETARY lists seen by non-agents. It is made visible
            // again otherwise because holders are reused between rows.
            if (listType == PROPRIETARY && !isAgent) {//本身不是经纪人时,隐藏独家的金额
                holder.moneyText.setVisibility(View.GONE);
            } else {
                holder.moneyText.setVisibility(View.VISIBLE);
            }

            SpannableString spannableString1 = null;
            SpannableString spannableString2 = null;
            if (listType == AGENT) {
                String inviteCodeText = "邀请码" + model.getDetailOne();
                String invitedCountText = "已邀请" + model.getDetailTwo() + "位艺术家";
                spannableString1 = new SpannableString(inviteCodeText);
                spannableString2 = new SpannableString(invitedCountText);
                // Colour starts at index 3 to skip the three-character label. Example: "邀请码AB12"
                // has length 7, so 3..7 colours "AB12".
                spannableString1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_brown)),
                        3, inviteCodeText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // The end is cut by 4 to leave the trailing "位艺术家" uncoloured. Example: "已邀请5位艺术家"
                // has length 9, so 3..5 colours "5".
                spannableString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_brown)),
                        3, invitedCountText.length() - 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                String courseCountText = "课程数" + model.getDetailOne();
                String columnCountText = "专栏数" + model.getDetailTwo();
                spannableString1 = new SpannableString(courseCountText);
                spannableString2 = new SpannableString(columnCountText);
                spannableString1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_brown)),
                        3, courseCountText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_brown)),
                        3, columnCountText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.detail1Text.setText(spannableString1);
            holder.detail2Text.setText(spannableString2);
            // Only non-agent viewers can edit or delete, the same rule that hides the menu.
            holder.deleteButton.setVisibility(isAgent ? View.GONE : View.VISIBLE);
            holder.editButton.setVisibility(isAgent ? View.GONE : View.VISIBLE);
            // Sends the row's name, remark and id with "edit" true under request code 1201, so a
            // successful save reloads the list.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AgentManagerActivity.this,AddAgentActivity.class);
                    intent.putExtra("type",listType);
                    intent.putExtra("edit",true);
                    intent.putExtra("name",userName);
                    intent.putExtra("remark",msg);
                    intent.putExtra("id",id);
                    startActivityForResult(intent,1201);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AgentManagerActivity.this);
                    // Deletion needs a confirm. Only the positive button calls updateAgentStatus,
                    // and cancel just closes the dialog.
                    builder.setMessage("确定要删除账号\"" + model.getUserName() +  "\"吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the position captured when this row was bound.
                            updateAgentStatus(0, position);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            });
        }

        @Override
        public void onBindViewHolder(AgentViewHolder holder, final int position) {
            bindAgent(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's views once per holder so bindAgent can set them without repeated
         * findViewById calls.
         */
        class AgentViewHolder extends RecyclerView.ViewHolder {
            TextView idText;
            TextView userNameText;
            TextView nickNameText;
            TextView msgText;
            TextView detail1Text;
            TextView detail2Text;
            TextView deleteButton;
            TextView editButton;
            TextView moneyText;

            public AgentViewHolder(View itemView) {
                super(itemView);
                idText = itemView.findViewById(R.id.tv_id);
                userNameText = itemView.findViewById(R.id.tv_userName);
                nickNameText = itemView.findViewById(R.id.tv_nickName);
                msgText = itemView.findViewById(R.id.msg);
                detail1Text = itemView.findViewById(R.id.detail1);
                detail2Text = itemView.findViewById(R.id.detail2);
                deleteButton = itemView.findViewById(R.id.delete);
                editButton = itemView.findViewById(R.id.edit);
                moneyText = itemView.findViewById(R.id.tv_money);
            }
        }
    }
}
