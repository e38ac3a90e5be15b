/*
 * Shows a program's comments in a list under a header view and lets a logged-in user post a new
 * one. onCreateView inflates the layout and wires the send button, after which initData loads a
 * program: it records the id in oldProgramId and fetches that program's comments asynchronously
 * into a fresh adapter. The send listener posts the typed text against oldProgramId, blocks a
 * second send while one is pending through isSending, and on success appends the new comment to
 * the current adapter instead of fetching the list again.
 */
package com.elnoto.utv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoto.utv.R;
import com.elnoto.utv.adapter.CommentAdapter;
import com.elnoto.utv.http.bean.CMSCommentBean;
import com.elnoto.utv.http.bean.CMSCommentListBean;
import com.elnoto.utv.http.impl.CMSAsyncHttpClientImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.media.widget.CommentHeaderView;
import com.elnoto.utv.utils.SPFSaveUtils;

import java.util.ArrayList;

public class ProgramCommentFragment extends Fragment {
	private CommentAdapter mAdapter;
	private CommentHeaderView commentHeaderView;
	private ListView commentList;
	private EditText commentContent;
	private Button commentSend;
	/**
	 * Starts empty so that the first non-empty id passes the equality check in initData; it is
	 * also the program id that every new comment is posted to.
	 */
	private String oldProgramId = "";
	/**
	 * Set just before a comment request starts and cleared again by the success and failure
	 * callbacks.
	 */
	private boolean isSending = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_program_comment, null);
		commentHeaderView = (CommentHeaderView) LayoutInflater.from(
				getActivity()).inflate(R.layout.header_comment_view, null);

		commentList = (ListView) v
				.findViewById(R.id.fragment_program_comment_container);
		// The header goes in here, before initData sets any adapter, since older ListView versions
		// require headers to be added before setAdapter.
		commentList.addHeaderView(commentHeaderView);

		commentContent = (EditText) v
				.findViewById(R.id.fragment_program_comment_content);

		commentSend = (Button) v
				.findViewById(R.id.fragment_program_comment_send);
		commentSend.setOnClickListener(sendListener);

		return v;
	}

	public void initData(String programId, String dis) {
		// Returns early on an empty id or the id already shown, so calling again for the current
		// program neither reloads nor duplicates the rows, and before onCreateView has made the
		// list, so a later call loads it.
		if (TextUtils.isEmpty(programId) || oldProgramId.equals(programId) || commentList == null) {
			return;
		}
		oldProgramId = programId;

		if (commentHeaderView != null) {
			commentHeaderView.setValue(dis);
		}

		// A new adapter for each new program, so the previous program's rows are dropped rather
		// than mixed with the new ones.
		mAdapter = new CommentAdapter(getActivity());
		commentList.setAdapter(mAdapter);

		CMSAsyncHttpClientImpl.getComments(programId, new AsyncResultCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object obj) {
				// The callback hands back an untyped result, which is cast here to the comment
				// list bean.
				CMSCommentListBean commentListBean = (CMSCommentListBean) obj;
				ArrayList<CMSCommentBean> comments = commentListBean
						.getCommentList();
				for (CMSCommentBean comment : comments) {
					CommentAdapter.Comment item = new CommentAdapter.Comment(comment.getNickName(),
							comment.getContent(), comment.getCreateTime());
					mAdapter.addItem(item);
				}
				// Notified once, after all rows are added, rather than once per comment.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error) {

			}
		});

	}

	private View.OnClickListener sendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// An empty saved user id counts as not logged in: a toast is shown and nothing is
			// sent.
			final String id = SPFSaveUtils
					.getUserInfo(getActivity(), "userId");
			final String nickName = SPFSaveUtils.getUserInfo(getActivity(),
					"userName");
			if (TextUtils.isEmpty(id)) {
				Toast.makeText(getActivity(), "请先登录哦", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			final String content = commentContent.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getActivity(), "评论不能为空哦", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Checked last, so a missing login or empty text is reported even while a send is
			// pending.
			if (isSending) {
				Toast.makeText(getActivity(), "正在上传评论", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			isSending = true;
			// Posts to the program last loaded by initData; with none loaded yet, oldProgramId is
			// still the empty string.
			CMSAsyncHttpClientImpl.addComments(id, nickName, oldProgramId,
					null, content, null, new AsyncResultCallback() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object obj) {
							// The screen may have been left while the comment was sent.
							if (getActivity() == null) {
								return;
							}
							// The local row takes the current time in milliseconds as text, so it
							// shows up at once without reloading the list.
							CommentAdapter.Comment item = new CommentAdapter.Comment(
									nickName, content, System
											.currentTimeMillis()
											+ "");
							mAdapter.addItem(item);
							mAdapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), "评论成功",
									Toast.LENGTH_SHORT).show();
							commentContent.setText("");
							isSending = false;
							// Hides the soft keyboard from the comment box once the post has
							// succeeded.
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									commentContent.getWindowToken(), 0);
						}

						@Override
						public void onFailure(String error) {
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), "评论失败",
									Toast.LENGTH_SHORT).show();
							isSending = false;
						}
					});

		}
	};
}
