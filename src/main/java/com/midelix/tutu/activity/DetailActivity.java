/*
 * Shows one post as the list header, its comments as list rows, and a box for posting replies.
 * onCreate builds the header from the serialized Weibo extra, wires the like, author and send
 * buttons, then starts UpdateComment to fetch the first comment page. AddCommentTask sends the
 * reply text. On success it reruns UpdateComment, and the replySent flag it set earlier makes that
 * reload scroll to the end. Both tasks share the header's progress bar, and failures show only as
 * toasts.
 */
package com.midelix.tutu.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.user.ForwardWeiboActivity;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.adapter.CommentAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Comment;
import com.midelix.tutu.bean.Weibo;
import com.midelix.tutu.util.ImageBuilder;
import com.midelix.tutu.util.TextUtil;

import java.util.List;

/**
 * One post with its comments and a reply box, laid out as the tip detail screen.
 */
public class DetailActivity extends ListActivity {
	private Weibo weibo;
	private View layout_no_result;
	private Button button_send;
	private ProgressBar progress;
	private EditText edit_reply;
	private TutuApplication tutuApp;
	private InputMethodManager imm;
	private CommentAdapter listAdapter;
	private TextView reply_button, like_button, text_no_result;
	private boolean replySent;
	private View story_comment_header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_story_photo_comment);
		tutuApp = (TutuApplication) getApplication();
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The header is inflated without a parent because addHeaderView attaches it later, so
		// every header view below is looked up in it rather than in the activity.
		story_comment_header = LayoutInflater.from(this).inflate(
				R.layout.story_comment_header, null);

		// The caller sets the post's author before passing it.
		weibo = (Weibo) getIntent().getSerializableExtra("weibo");

		ImageView image_default_avatar = (ImageView) story_comment_header
				.findViewById(R.id.image_default_avatar);
		// weibo and its user must be present, since getUser is dereferenced here with no check.
		ImageBuilder.asyncImg(weibo.getUser().getBavatar(), image_default_avatar);
		TextView text_user_name = (TextView) story_comment_header
				.findViewById(R.id.text_user_name);

		reply_button = (TextView) story_comment_header
				.findViewById(R.id.reply_button);
		reply_button.setVisibility(View.VISIBLE);
		like_button = (TextView) story_comment_header
				.findViewById(R.id.like_button);
		like_button.setVisibility(View.VISIBLE);
		// A zero count shows the empty-state background with no text. Otherwise the count, e.g. 3,
		// becomes the button's label.
		if (weibo.getReplynum() != 0) {
			reply_button.setBackgroundResource(R.drawable.btn_reply);
			reply_button.setText(String.valueOf(weibo.getReplynum()));
		} else {
			reply_button.setBackgroundResource(R.drawable.btn_noreply);
			reply_button.setText(null);
		}
		if (weibo.getFollownum() != 0) {
			like_button.setBackgroundResource(R.drawable.btn_ilike);
			like_button.setText(String.valueOf(weibo.getFollownum()));
		} else {
			like_button.setBackgroundResource(R.drawable.btn_nolike);
			like_button.setText(null);
		}
		// As in the feed rows, the like button forwards the post.
		like_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailActivity.this, ForwardWeiboActivity.class);
				intent.putExtra("weibo", weibo);
				startActivity(intent);
			}
		});
		text_user_name.setText(weibo.getUser().getNickname());
		text_user_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailActivity.this,ProfileActivity.class);
				intent.putExtra("user", weibo.getUser());
				startActivity(intent);
			}
		});

		TextView text_post_body = (TextView) story_comment_header
				.findViewById(R.id.text_post_body);
		text_post_body.setText(TextUtil.getTextWithImage(this, weibo.getText()));

		TextView text_create_on = (TextView) story_comment_header
				.findViewById(R.id.text_create_on);
		text_create_on.setText(weibo.getTime());

		// Only an exact empty string means no picture, as in the feed rows.
		ImageView image_checkin_view = (ImageView) story_comment_header
				.findViewById(R.id.image_checkin_view);
		if (!"".equals(weibo.getImg())) {
			image_checkin_view.setVisibility(View.VISIBLE);
			ImageBuilder.asyncImg(weibo.getImg(), image_checkin_view);
		} else {
			image_checkin_view.setVisibility(View.GONE);
		}

		// The empty-state views and the progress bar live in the header, so they show above any
		// comment rows.
		layout_no_result = story_comment_header
				.findViewById(R.id.layout_no_result);
		text_no_result = (TextView) story_comment_header
				.findViewById(R.id.text_no_result);
		progress = (ProgressBar) story_comment_header
				.findViewById(R.id.progress);

		// The reply box and send button come from the activity layout, not from the header.
		edit_reply = (EditText) findViewById(R.id.edit_reply);
		button_send = (Button) findViewById(R.id.button_send);
		button_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Whitespace-only input counts as empty and only shows a toast. The untrimmed text
				// is what gets sent.
				if (!TextUtils.isEmpty(edit_reply.getText().toString().trim())) {
					new AddCommentTask().execute();
				} else {
					Toast.makeText(DetailActivity.this, R.string.text_reply_input,Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The header is added before setListAdapter. Passing false makes it unselectable, so taps
		// on it do not reach onListItemClick.
		getListView().addHeaderView(story_comment_header,null, false);

		// The adapter starts empty and is filled by the first UpdateComment run.
		listAdapter = new CommentAdapter(this);
		setListAdapter(listAdapter);
		new UpdateComment().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position counts the header row, so position - 1 is the comment's index. Tapping list
		// position 1 takes comment 0, fills the box with a fixed prefix, that author's nickname
		// and a colon, and puts the cursor at the end.
		edit_reply.requestFocus();
		edit_reply.setText("\u56de\u590d"
				+ listAdapter.getItem(position - 1).getUser().getNickname()+ ":");
		edit_reply.setSelection(edit_reply.getText().length());
		// toggleSoftInput flips the keyboard: it opens if hidden and closes if already shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Loads the post's comments (first page).
	 */
	private class UpdateComment extends AsyncTask<Void, Void, List<Comment>> {

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Comment> doInBackground(Void... params) {
			try {
				// Page index 0 asks for the first page. Any exception gives null, which
				// onPostExecute reports as an error.
				return WSUser.getWeiboComment(weibo.getWid(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Comment> list) {
			if (list == null) {
				Toast.makeText(DetailActivity.this, R.string.text_getcomment_error, Toast.LENGTH_SHORT).show();
			} else {
				// The result replaces the adapter's content entirely, so a reload after a reply
				// shows the server's current list.
				listAdapter.clear();
				listAdapter.addAll(list);
				listAdapter.notifyDataSetChanged();
				// With no comments the empty view gets its message. This task only ever hides that
				// view and never shows it again.
				if (list.size() == 0) {
					text_no_result
							.setText(R.string.content_no_comment);
				} else {
					layout_no_result.setVisibility(View.GONE);
				}
				// After a reply is posted, select the last comment.
				if (replySent) {
					// getCount equals the last comment's list position because the header sits at
					// position 0. For example, 4 comments give setSelection(4), which is the last
					// row.
					getListView().setSelection(listAdapter.getCount());
				}
			}
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the reply box text as a comment; "1" means sent.
	 */
	private class AddCommentTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			// replySent is set before the result is known and stays true from then on.
			replySent = true;
			// Disabling the button blocks a second send while this one runs.
			button_send.setEnabled(false);
			button_send.setText(R.string.text_reply_send_loading);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				return WSUser.addWeiBoComment(tutuApp.getCurrentUser(), weibo.getWid(),edit_reply.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			progress.setVisibility(View.GONE);
			button_send.setEnabled(true);
			button_send.setText(R.string.text_reply_send);
			// Only the exact string "1" counts as sent. null from an exception, or any other
			// reply, shows the error toast.
			if ("1".equals(result)) {
				Toast.makeText(DetailActivity.this, R.string.text_reply_success, Toast.LENGTH_SHORT).show();

				// The comments reload so the new one appears. The box is cleared only on success,
				// so the text of a failed reply stays editable.
				new UpdateComment().execute();
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				edit_reply.setText("");
			} else {
				Toast.makeText(DetailActivity.this, R.string.text_reply_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
