/*
 * Shows a paged, searchable list of agents inside a SingleSearchActivity with edit and delete on
 * each row. loadAgents requests 20 agents per page by GET, parseAgents maps each AgentBean to an
 * AgentModel in the agents list, and AgentAdapter renders that list with an earnings line, invite
 * code and invite count. Scrolling near the end requests the next page, and a RESULT_OK from the
 * edit screen reloads from page 0 with the same keyword. The loading flag is shared between list
 * loads and updateAgentStatus, while listRequest lets only the newest list answer change the list.
 */
package com.torlanex.android.maoyaozhibo.ui.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.GetBuilder;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseFragment;
import com.torlanex.android.maoyaozhibo.model.AgentBean;
import com.torlanex.android.maoyaozhibo.model.AgentModel;
import com.torlanex.android.maoyaozhibo.model.AgentResultBean;
import com.torlanex.android.maoyaozhibo.model.Re_ModifyArtistModel;
import com.torlanex.android.maoyaozhibo.ui.main.manager.AddAgentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 代理商列表 fragment
 */

public class AgentListFragment extends BaseFragment {
	
	/**
	 * Pages loaded since the last successful refresh, used as the index of the next page: after a
	 * refresh page is 1, so the first scroll load asks for page 1.
	 */
	private int page = 0;
	/**
	 * totalPageCount from the latest parsed answer; no scroll load is sent once page equals it.
	 */
	private int totalPages;
	/**
	 * Set when a list load or status update is sent and cleared by its callback.
	 */
	private boolean loading = false;
	/** Counts the list requests sent; only the answer of the latest one is used. */
	private int listRequest = 0;
	/**
	 * Host activity for the progress dialog, toasts, the login redirect and launching the edit
	 * screen; set by the cast in onAttach, which throws for any other host type.
	 */
	private SingleSearchActivity activity;
	private RecyclerView recyclerView;
	private TextView noDataView;
	private AgentAdapter adapter;
	/**
	 * Search text of the last loadAgents call; scroll loads and the reload after an edit reuse it.
	 */
	private String keyword;
	
	/**
	 * Adapter data: cleared on a successful refresh, extended by each page, and shortened by one
	 * on a successful delete.
	 */
	private List<AgentModel> agents = new ArrayList<>();
	
	@Override public void onAttach(Context context) {
		super.onAttach(context);
		
		activity = (SingleSearchActivity) context;
	}
	
	@Override protected int getLayoutId() {
		return R.layout.fragment_single_artist;
	}
	
	
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		recyclerView = view.findViewById(R.id.Rv_artist);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		noDataView = view.findViewById(R.id.noData);
		adapter = new AgentAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					int totalItemCount = layoutManager.getItemCount();
					int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
					// 接近列表底部且还有下一页时加载更多
					if (totalItemCount >= 20) {
						if (lastVisibleItem > totalItemCount - 10) {
							if (page < totalPages) {
								// Calls made during a running load return early, so repeated
								// scroll events send a single request.
								loadAgents(false, keyword);
							}
						}
					}
				}
			}
			
			@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1201 matches the request code used by the edit button in bindAgent.
		if (requestCode == 1201) {
			if (resultCode == activity.RESULT_OK) {
				loadAgents(true, keyword);
			}
		}
	}
	
	// 加载数据
	public void loadAgents(boolean refresh, String keyword) {
		// Saved even if the call is then skipped, so the next load uses this keyword.
		this.keyword = keyword;
		// A scroll load waits for the running request; a refresh (a new search) is sent anyway, and
		// the answer of the list request it replaces is then dropped.
		if (loading && !refresh)
			return;
		
		loading = true;
		// Captured per request; the callbacks drop any answer whose number was overtaken by a
		// later refresh, leaving the flag and the dialog to the newer request.
		final int request = ++listRequest;
		activity.showProgressDialog();
		// A refresh asks for page 0; page and the old agents are reset only when it succeeds.
		HashMap<String, String> params = new HashMap<>();
		params.put("page", "" + (refresh ? 0 : page));
		params.put("size", "20");
		params.put("searchInfo", keyword);
		GetBuilder builder = HttpBuilderFactory.getInstance().newGetBuilder();
		builder.setUrl("https://api.example/user/queryagentslist").setParams(params).execute(new HttpCallback() {
			@Override public void onResponse(String response) {
				// isAdded is checked too because parseAgents calls getResources, which needs the
				// fragment attached; an answer arriving after detach is left unprocessed.
				if (request != listRequest || !isAdded())
					return;
				dismissLoading();
				
				JSONObject jsonObject = JSON.parseObject(response);
				int code = jsonObject.getInteger("code");
				// 100 is handled as success with the page in result; any other code shows the
				// server's msg.
				if (code == 100) {
					String result = jsonObject.getString("result");
					
					// The reset happens only here, so a failed refresh keeps the previous rows and
					// page.
					if (refresh) {
						agents.clear();
						page = 0;
					}
					
					// Counting before parsing makes page equal the number of pages now held.
					page++;
					parseAgents(result);
					
				} else {
					// 返回 101 时跳转登录
					if (code == 101)
						activity.gotoLogin();
					
					String msg = jsonObject.getString("msg");
					ToastUtils.showToast(activity, msg);
				}
			}
			
			// Errors and failures clear the flag and dialog and show a generic failure toast; the
			// list and page are left unchanged, so scrolling can retry.
			@Override public void onError(String error) {
				if (request != listRequest)
					return;
				dismissLoading();
				ToastUtils.showToast(activity, "操作失败");
			}
			
			@Override public void onFailed(int responseCode, String error) {
				if (request != listRequest)
					return;
				dismissLoading();
				ToastUtils.showToast(activity, "操作失败");
			}
		});
	}
	
	
	/**
	 * 解析代理商
	 */
	private void parseAgents(String result) {
		// result is parsed a second time, as AgentResultBean, for totalPageCount and the value
		// list; a null list adds nothing but still updates the empty view.
		AgentResultBean agentResultBean = JSON.parseObject(result, AgentResultBean.class);
		totalPages = agentResultBean.getTotalPageCount();
		List<AgentBean> value = agentResultBean.getValue();
		if (value != null) {
			for (AgentBean agent : value) {
				AgentModel model = new AgentModel();
				model.setId(agent.getId());
				model.setUserName(agent.getUsername());
				model.setNickName(agent.getName());
				model.setMsg(agent.getRemark());
				// The money text is the earning string resource followed by the amount, and the
				// adapter shows it as it is.
				model.setMoney(getResources().getString(R.string.earning) + agent.getAmount());
				// detailOne holds the agent's code and detailTwo the count as text; bindAgent
				// wraps both in labels.
				model.setDetailOne(agent.getCode());
				model.setDetailTwo(agent.getCount() + "");
				agents.add(model);
			}
		}
		// The empty view tracks the whole list, so it appears only when no agents are held at all.
		noDataView.setVisibility(agents.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}
	
	
	private void dismissLoading() {
		loading = false;
		activity.dismissProgressDialog();
	}
	
	
	/**
	 * POSTs status and userId as JSON; delete passes status 0. While a list load or another update
	 * runs, the call returns and the tap is lost. position is the index bound into the delete
	 * listener.
	 */
	private void updateAgentStatus(final int status, final int position) {
		if (loading)
			return;
		
		loading = true;
		activity.showProgressDialog();
		
		final String userId = agents.get(position).getId();
		Re_ModifyArtistModel modifyArtistModel = new Re_ModifyArtistModel();
		modifyArtistModel.setStatus(status + "");
		modifyArtistModel.setUserId(userId);
		String params_json = JSON.toJSONString(modifyArtistModel);
		
		HttpBuilderFactory.getInstance().newPostBuilder().setUrl("https://api.example/user/modifyarteinfo").setParams_json(params_json)
				.excuteByJson(new HttpCallback() {
					@Override public void onResponse(String response) {
						loading = false;
						activity.dismissProgressDialog();
						JSONObject jsonObject = JSON.parseObject(response);
						int code = jsonObject.getInteger("code");
						
						if (code == 100) {
							ToastUtils.showToast(activity, "操作成功");
							// Removed locally on success with no reload, so page and totalPages
							// keep their values.
							agents.remove(position);
							adapter.notifyDataSetChanged();
						} else {
							ToastUtils.showToast(activity, "操作失败");
							// 返回 101 时跳转登录
							if (code == 101)
								activity.gotoLogin();
						}
					}
					
					@Override public void onError(String error) {
						loading = false;
						activity.dismissProgressDialog();
						ToastUtils.showToast(activity, "操作失败");
					}
					
					@Override public void onFailed(int responseCode, String error) {
						loading = false;
						activity.dismissProgressDialog();
						ToastUtils.showToast(activity, "操作失败");
					}
				});
	}
	
	
	/**
	 * Single view type; every row is an AgentViewHolder over agent_list_item, the same item layout
	 * the account list uses.
	 */
	public class AgentAdapter extends RecyclerView.Adapter {
		
		@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindAgent((AgentViewHolder) holder, position);
		}
		
		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createAgentViewHolder(parent, viewType);
		}
		
		public AgentViewHolder createAgentViewHolder(ViewGroup parent, int viewType) {
			return new AgentViewHolder(LayoutInflater.from(activity).inflate(R.layout.agent_list_item, parent, false));
		}
		
		/**
		 * Fills one agent row and attaches edit and delete listeners that keep this position and
		 * the row's values from bind time.
		 */
		public void bindAgent(AgentViewHolder holder, final int position) {
			final AgentModel model = agents.get(position);
			final String userName = model.getUserName();
			final String remark = model.getMsg();
			final String userId = model.getId();
			
			holder.idView.setText("ID：" + userId);
			holder.userNameView.setText("用户名：" + userName);
			holder.nickNameView.setText("昵称：" + model.getNickName());
			if (!TextUtils.isEmpty(remark))
				holder.remarkView.setText("备注：" + remark);
			else
				holder.remarkView.setText("备注：");
			// The money line is shown here, holding the earning text built in parseAgents; the
			// account list hides it.
			holder.moneyView.setText(model.getMoney());
			
			String text1 = "邀请码" + model.getDetailOne();
			String text2 = "已邀请" + model.getDetailTwo() + "位艺术家";
			SpannableString span1 = new SpannableString(text1);
			SpannableString span2 = new SpannableString(text2);
			// Starts at 3, after the three-character label, and colours the code to the end of the
			// text.
			span1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_brown)), 3, text1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Ending at length minus 4 leaves the four-character suffix uncoloured: "已邀请5位艺术家" has
			// length 8, so only position 3, the count, is coloured.
			span2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_brown)), 3, text2.length() - 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.detailOneView.setText(span1);
			holder.detailTwoView.setText(span2);
			
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.editView.setVisibility(View.VISIBLE);
			
			holder.editView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(activity, AddAgentActivity.class);
					// Sends type 1, where the account list sends 2; name, remark and id prefill
					// the edit screen.
					intent.putExtra("type", 1);
					intent.putExtra("edit", true);
					intent.putExtra("name", userName);
					intent.putExtra("remark", remark);
					intent.putExtra("id", userId);
					// The result returns to this fragment's onActivityResult under 1201.
					startActivityForResult(intent, 1201);
				}
			});
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("确定要删除账号\"" + model.getUserName() + "\"吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							// The confirm button is the only caller of updateAgentStatus.
							updateAgentStatus(0, position);
						}
					});
					// Cancel needs no action; the dialog closes itself on any button.
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
						
						}
					});
					builder.show();
				}
			});
		}
		
		@Override public int getItemCount() {
			// Follows the agents list; every change to it is followed by notifyDataSetChanged.
			return agents.size();
		}
		
		class AgentViewHolder extends RecyclerView.ViewHolder {
			/**
			 * Found once per inflated row and kept for rebinding.
			 */
			TextView idView, userNameView, nickNameView, remarkView, detailOneView, detailTwoView, deleteView, editView, moneyView;
			
			public AgentViewHolder(View itemView) {
				super(itemView);
				
				idView = itemView.findViewById(R.id.tv_id);
				userNameView = itemView.findViewById(R.id.tv_userName);
				nickNameView = itemView.findViewById(R.id.tv_nickName);
				remarkView = itemView.findViewById(R.id.msg);
				detailOneView = itemView.findViewById(R.id.detail1);
				detailTwoView = itemView.findViewById(R.id.detail2);
				deleteView = itemView.findViewById(R.id.delete);
				editView = itemView.findViewById(R.id.edit);
				moneyView = itemView.findViewById(R.id.tv_money);
			}
		}
	}
}
