/*
 * Shows a paged, searchable list of accounts inside a SingleSearchActivity and lets the user edit
 * or delete each one. loadAccounts fetches one page of 20 by GET, parseAccounts turns each
 * AgentBean into an AgentModel appended to the accounts list, and AccountAdapter draws that list.
 * The scroll listener asks for the next page near the bottom, while onActivityResult reloads from
 * page 0 after the edit screen returns RESULT_OK. Delete goes through updateAccountStatus, which
 * shares the loading flag with the list loads and removes the row locally on success instead of
 * reloading.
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
 * 账号列表 fragment
 */

public class AccountListFragment extends BaseFragment {
	
	/**
	 * Number of pages loaded since the last successful refresh; it is also the page index sent by
	 * the next scroll load, so pages are requested as 0, 1, 2 and so on.
	 */
	private int page = 0;
	/**
	 * Page count from the last parsed answer; scrolling stops asking once page reaches it, e.g.
	 * with 3 pages the loads send 0, 1 and 2, and page is then 3.
	 */
	private int totalPages;
	private boolean loading = false;
	/** Counts the list requests sent; only the answer of the latest one is used. */
	private int listRequest = 0;
	/**
	 * Host activity, cast in onAttach; used for the progress dialog, toasts, the login redirect
	 * and as the context for inflating rows and launching the edit screen.
	 */
	private SingleSearchActivity activity;
	private String url;
	/**
	 * Adapter data: a successful refresh clears it, each loaded page appends to it, and a
	 * successful delete removes one entry.
	 */
	private List<AgentModel> accounts = new ArrayList<>();
	private TextView noDataView;
	private RecyclerView recyclerView;
	private AccountAdapter adapter;
	/**
	 * Search text of the last loadAccounts call, reused by scroll loads and by the reload after an
	 * edit so they stay on the same search.
	 */
	private String keyword;
	
	@Override public void onAttach(Context context) {
		super.onAttach(context);
		
		// The cast requires the host to be a SingleSearchActivity; any other host throws
		// ClassCastException here.
		activity = (SingleSearchActivity) context;
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1201 is the request code the edit button uses when it opens AddAgentActivity, so only
		// results from that screen trigger a reload.
		if (requestCode == 1201) {
			if (resultCode == activity.RESULT_OK) {
				// Reloads from page 0 with the current keyword so the edited row shows the
				// server's new values.
				loadAccounts(true, keyword);
			}
		}
	}
	
	
	@Override protected int getLayoutId() {
		return R.layout.fragment_single_artist;
	}
	
	
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		recyclerView = view.findViewById(R.id.Rv_artist);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		noDataView = view.findViewById(R.id.noData);
		adapter = new AccountAdapter();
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
								// This fires on every scroll event inside that window; calls made
								// while a load is running return early on the loading flag, so one
								// request goes out.
								loadAccounts(false, keyword);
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
	
	// 加载数据
	public void loadAccounts(boolean refresh, String keyword) {
		// Stored before the loading check, so even a skipped call changes the keyword used by
		// later loads.
		this.keyword = keyword;
		// One flag covers both list loads and status updates. While either is in flight, scroll
		// loads return at once; a refresh (a new search) is sent anyway, and the answer of the list
		// request it replaces is then dropped.
		if (loading && !refresh)
			return;
		
		loading = true;
		// Each callback compares this captured number with listRequest; a callback whose number
		// has been overtaken returns without touching the flag, the dialog or the list.
		final int request = ++listRequest;
		// The dialog is closed by dismissLoading in the current request's callback; answers to
		// replaced requests return before that, so the dialog stays up until the newest one
		// answers.
		activity.showProgressDialog();
		// A refresh asks for page 0; page and the old items are reset only when it succeeds.
		HashMap<String, String> params = new HashMap<>();
		params.put("page", "" + (refresh ? 0 : page));
		// A page size of 20 matches the 20-item threshold in the scroll listener.
		params.put("size", "20");
		params.put("searchInfo", this.keyword);
		GetBuilder builder = HttpBuilderFactory.getInstance().newGetBuilder();
		url = "https://api.example/user/queryownaccountlist";
		builder.setUrl(url).setParams(params).execute(new HttpCallback() {
			@Override public void onResponse(String response) {
				if (request != listRequest)
					return;
				dismissLoading();
				JSONObject jsonObject = JSON.parseObject(response);
				int code = jsonObject.getInteger("code");
				// 100 is handled as success, with the page carried as a JSON string in result; any
				// other code shows the server's msg.
				if (code == 100) {
					String result = jsonObject.getString("result");
					
					// Clearing here, not when the request was sent, keeps the old rows on screen
					// if the refresh fails.
					if (refresh) {
						accounts.clear();
						page = 0;
					}
					
					// Incremented before parsing, so after a refresh page is 1 and the next scroll
					// load asks for page 1.
					page++;
					parseAccounts(result);
					
				} else {
					// 返回 101 时跳转登录
					if (code == 101)
						activity.gotoLogin();
					
					String msg = jsonObject.getString("msg");
					ToastUtils.showToast(activity, msg);
				}
			}
			
			@Override public void onError(String error) {
				// Errors and failures only release the flag and dialog; the list and page stay as
				// they were, so a later scroll can retry the same page.
				if (request != listRequest)
					return;
				dismissLoading();
			}
			
			@Override public void onFailed(int responseCode, String error) {
				if (request != listRequest)
					return;
				dismissLoading();
			}
		});
	}
	
	
	/**
	 * 解析账号
	 */
	private void parseAccounts(String result) {
		// result is parsed a second time as an AgentResultBean; its page count and value list
		// drive the rest of the method.
		AgentResultBean accountResultBean = JSON.parseObject(result, AgentResultBean.class);
		totalPages = accountResultBean.getTotalPageCount();
		List<AgentBean> value = accountResultBean.getValue();
		if (value != null) {
			for (AgentBean account : value) {
				AgentModel model = new AgentModel();
				model.setId(account.getId());
				model.setUserName(account.getUsername());
				model.setNickName(account.getName());
				model.setMsg(account.getRemark());
				model.setMoney(account.getAmount());
				// Course and column counts are stored as text in the detail fields; the amount
				// goes into money, though the adapter hides that view for accounts.
				model.setDetailOne(account.getCourseCount() + "");
				model.setDetailTwo(account.getColumnCount() + "");
				accounts.add(model);
			}
		}
		// Tracks the whole list, not this page: a refresh that returns no rows shows the empty
		// view, an empty later page does not.
		noDataView.setVisibility(accounts.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Called by the list callbacks; updateAccountStatus clears the same flag and dialog inline.
	 */
	private void dismissLoading() {
		loading = false;
		activity.dismissProgressDialog();
	}
	
	
	/**
	 * Sends status and userId as a JSON POST; delete calls it with status 0. While a list load or
	 * another update is running it returns at once and the tap is lost. position is the adapter
	 * index captured when the row was bound.
	 */
	private void updateAccountStatus(final int status, final int position) {
		if (loading)
			return;
		
		loading = true;
		activity.showProgressDialog();
		
		final String userId = accounts.get(position).getId();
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
							// The row is removed locally rather than reloaded, so page and
							// totalPages keep their values.
							accounts.remove(position);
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
	 * Raw RecyclerView.Adapter with a single view type; every row is an AccountViewHolder over
	 * agent_list_item.
	 */
	public class AccountAdapter extends RecyclerView.Adapter {
		@Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindAccount((AccountViewHolder) viewHolder, position);
		}
		
		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createAccountViewHolder(parent, viewType);
		}
		
		public AccountViewHolder createAccountViewHolder(ViewGroup parent, int viewType) {
			return new AccountViewHolder(LayoutInflater.from(activity).inflate(R.layout.agent_list_item, parent, false));
		}
		
		/**
		 * Fills one row and wires its edit and delete buttons; the listeners keep this position
		 * and the row's values from bind time.
		 */
		public void bindAccount(AccountViewHolder holder, final int position) {
			final AgentModel model = accounts.get(position);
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
			
			// The money line is hidden for accounts; AgentListFragment shows it in the same item
			// layout.
			holder.moneyView.setVisibility(View.GONE);
			String text1 = "课程数" + model.getDetailOne();
			String text2 = "专栏数" + model.getDetailTwo();
			SpannableString span1 = new SpannableString(text1);
			SpannableString span2 = new SpannableString(text2);
			// The span starts at index 3, after the three-character label, so only the count is
			// coloured: "课程数12" has length 5 and is coloured from 3 to 5.
			span1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_brown)), 3, text1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			span2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_brown)), 3, text2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.detailOneView.setText(span1);
			holder.detailTwoView.setText(span2);
			
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.editView.setVisibility(View.VISIBLE);
			
			holder.editView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(activity, AddAgentActivity.class);
					// Sends type 2, where AgentListFragment sends 1, together with the row's name,
					// remark and id for the edit screen.
					intent.putExtra("type", 2);
					intent.putExtra("edit", true);
					intent.putExtra("name", userName);
					intent.putExtra("remark", remark);
					intent.putExtra("id", userId);
					// The fragment's own startActivityForResult routes the result back to this
					// fragment's onActivityResult under 1201.
					startActivityForResult(intent, 1201);
				}
			});
			
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("确定要删除账号\"" + model.getUserName() + "\"吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							// The confirm button is the only caller of updateAccountStatus, always
							// with status 0.
							updateAccountStatus(0, position);
						}
					});
					// Cancel needs no action; an AlertDialog closes itself when any of its buttons
					// is clicked.
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
									
								}
							});
					builder.show();
				}
			});
		}
		
		@Override public int getItemCount() {
			// Follows the accounts list, so every change to it is followed by notifyDataSetChanged
			// to redraw the rows.
			return accounts.size();
		}
		
		class AccountViewHolder extends RecyclerView.ViewHolder {
			/**
			 * Looked up once per inflated row and reused whenever the RecyclerView rebinds that
			 * row.
			 */
			TextView idView, userNameView, nickNameView, remarkView, detailOneView, detailTwoView, deleteView, editView, moneyView;
			
			public AccountViewHolder(View itemView) {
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
