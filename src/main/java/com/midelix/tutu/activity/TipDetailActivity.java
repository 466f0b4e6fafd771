/*
 * Shows one tip passed in through the "tip" intent extra, together with its comment thread, and
 * lets the user post replies. onCreate builds a header view from the tip's author, venue, text,
 * time and reply and like counts. It adds that header to the list and starts UpdateComment to fill
 * the comments. AddCommentTask posts the text from the reply box. When the post succeeds,
 * UpdateComment runs again and replySent makes it scroll to the newest comment. Tapping a comment
 * prefills the reply box with an address to that comment's author.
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

import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.activity.venue.VenueActivity;
import com.midelix.tutu.adapter.CommentAdapter;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Comment;
import com.midelix.tutu.bean.Tip;
import com.midelix.tutu.util.ImageBuilder;

import java.util.List;

import org.json.JSONException;

/**
 * @Description: 贴士详情
 *
 */
public class TipDetailActivity extends ListActivity {
	private Tip tip;
	private View layout_no_result;
	private Button button_send;
	private ProgressBar progress;
	private EditText edit_reply;
	private TutuApplication tutuApp;
	private InputMethodManager imm;
	private CommentAdapter listAdapter;
	private TextView reply_button, like_button, text_no_result;
	/**
	 * Nothing in this class assigns endid, so it stays 0. Every comment fetch therefore asks from
	 * the start, and the list is replaced rather than appended.
	 */
	private int endid;
	/**
	 * Set by the first AddCommentTask and never cleared, so every later UpdateComment also scrolls
	 * to the end.
	 */
	private boolean replySent;
	private View story_comment_header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_story_photo_comment);
		tutuApp = (TutuApplication) getApplication();
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		story_comment_header = LayoutInflater.from(this).inflate(
				R.layout.story_comment_header, null);
		
		try{
			// onCreate requires this extra, because every following line dereferences tip.
			tip = (Tip) getIntent().getSerializableExtra("tip");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		ImageView image_default_avatar = (ImageView) story_comment_header
				.findViewById(R.id.image_default_avatar);
		ImageBuilder.asyncImg(tip.getUser().getBavatar(), image_default_avatar);
		TextView text_user_name = (TextView) story_comment_header
				.findViewById(R.id.text_user_name);

		reply_button = (TextView) story_comment_header
				.findViewById(R.id.reply_button);
		reply_button.setVisibility(View.VISIBLE);
		like_button = (TextView) story_comment_header
				.findViewById(R.id.like_button);
		like_button.setVisibility(View.VISIBLE);
		// A non-zero count shows the number on the filled reply drawable; zero shows the empty
		// drawable with no text. The like button uses the same rule.
		if (tip.getReplynum() != 0) {
			reply_button.setBackgroundResource(R.drawable.btn_reply);
			reply_button.setText(String.valueOf(tip.getReplynum()));
		} else {
			reply_button.setBackgroundResource(R.drawable.btn_noreply);
			reply_button.setText(null);
		}
		if (tip.getRecommendnum() != 0) {
			like_button.setBackgroundResource(R.drawable.btn_ilike);
			like_button.setText(String.valueOf(tip.getRecommendnum()));
		} else {
			like_button.setBackgroundResource(R.drawable.btn_nolike);
			like_button.setText(null);
		}
		like_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AddCommentTask().execute();
			}
		});
		text_user_name.setText(tip.getUser().getNickname());
		text_user_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipDetailActivity.this,ProfileActivity.class);
				intent.putExtra("user", tip.getUser());
				startActivity(intent);
			}
		});
		
		TextView text_at = (TextView) story_comment_header
				.findViewById(R.id.text_at);
		text_at.setVisibility(View.VISIBLE);
		TextView text_location_name = (TextView) story_comment_header
				.findViewById(R.id.text_location_name);
		text_location_name.setText(tip.getVenue().getVenue());
		text_location_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipDetailActivity.this,VenueActivity.class);
				intent.putExtra("venue", tip.getVenue());
				startActivity(intent);
			}
		});

		TextView text_where_tip = (TextView) story_comment_header
				.findViewById(R.id.text_where_tip);
		text_where_tip.setVisibility(View.VISIBLE);
		TextView text_post_body = (TextView) story_comment_header
				.findViewById(R.id.text_post_body);
		text_post_body.setText(tip.getText());

		TextView text_create_on = (TextView) story_comment_header
				.findViewById(R.id.text_create_on);
		text_create_on.setText(tip.getTime());

		layout_no_result = story_comment_header
				.findViewById(R.id.layout_no_result);
		text_no_result = (TextView) story_comment_header
				.findViewById(R.id.text_no_result);
		progress = (ProgressBar) story_comment_header
				.findViewById(R.id.progress);

		edit_reply = (EditText) findViewById(R.id.edit_reply);
		button_send = (Button) findViewById(R.id.button_send);
		button_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Whitespace-only input is rejected with a hint toast, so no empty comment is
				// posted from this button.
				if (!TextUtils.isEmpty(edit_reply.getText().toString().trim())) {
					new AddCommentTask().execute();
				} else {
					Toast.makeText(TipDetailActivity.this, R.string.text_reply_input,Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The header is added as non-selectable (isSelectable false), so it cannot be clicked. It
		// also shifts every comment row down by one position.
		getListView().addHeaderView(story_comment_header,null, false);

		listAdapter = new CommentAdapter(this);
		setListAdapter(listAdapter);
		new UpdateComment().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		edit_reply.requestFocus();
		// position - 1 undoes the header offset to reach the tapped comment in the adapter. The
		// cursor is then moved to the end so typing continues after the prefix.
		edit_reply.setText("\u56de\u590d"
				+ listAdapter.getItem(position - 1).getUser().getNickname()+ ":");
		edit_reply.setSelection(edit_reply.getText().length());
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 异步线程，获取贴士评论
	 */
	private class UpdateComment extends AsyncTask<Void, Void, List<Comment>> {

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Comment> doInBackground(Void... params) {
			try {
				// tip.getSid() identifies the thread, and endid is always 0 here. Any failure
				// returns null, which onPostExecute shows as a fetch error without touching the
				// list.
				return WSVenue.getTipComment(tip.getSid(), endid);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Comment> list) {
			if (list == null) {
				// 网络错误
				Toast.makeText(TipDetailActivity.this, R.string.text_getcomment_error, Toast.LENGTH_SHORT).show();
			} else {
				// The whole comment list is replaced each time, so refetching after a post does
				// not duplicate rows.
				listAdapter.clear();
				listAdapter.addAll(list);
				listAdapter.notifyDataSetChanged();
				// With no comments, the layout_no_result area inside the header stays visible and
				// shows the no-comment text; otherwise that area is hidden.
				if (list.size() == 0) {
					text_no_result
							.setText(R.string.content_no_comment);
				} else {
					layout_no_result.setVisibility(View.GONE);
				}
				// 发布评论后，slect到新添加的评论项
				if (replySent) {
					// Because of the header, adapter count N is the list position of the last
					// comment: e.g. 5 comments sit at positions 1 to 5, and setSelection(5) lands
					// on the newest.
					getListView().setSelection(listAdapter.getCount());
				}
			}
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * 异步线程，发布评论
	 */
	private class AddCommentTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			// The send button is disabled only when there is text to send, which prevents a second
			// tap while the post is in flight.
			replySent = true;
			if (!TextUtils.isEmpty(edit_reply.getText().toString().trim())) {
				button_send.setEnabled(false);
				button_send.setText(R.string.text_reply_send_loading);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				return WSVenue.addTipComment(tutuApp.getCurrentUser(), tip.getSid(),edit_reply.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 0 stands for failure, whether the server returned it or an exception was caught.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			progress.setVisibility(View.GONE);
			// A result of 1 or more counts as success: the comments are reloaded, the keyboard is
			// toggled, the box is cleared and the button is restored. On failure the text is kept
			// so it can be resent.
			if (result >= 1) {
				Toast.makeText(TipDetailActivity.this, R.string.text_reply_success, Toast.LENGTH_SHORT).show();

				new UpdateComment().execute();
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				edit_reply.setText("");
				button_send.setEnabled(true);
				button_send.setText(R.string.text_reply_send);
			} else {
				Toast.makeText(TipDetailActivity.this, R.string.text_reply_error, Toast.LENGTH_SHORT).show();
				button_send.setEnabled(true);
				button_send.setText(R.string.text_reply_send);
			}
		}
	}
}
