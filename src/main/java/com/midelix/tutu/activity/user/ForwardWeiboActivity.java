/*
 * Lets the user write a comment and forward an existing weibo passed in the "weibo" extra. The
 * text field and an emoticon grid share the bottom of the screen. The isface flag tracks which of
 * the two is open, and faceAndImm switches between them. Picking an emoticon appends its key to
 * the text and renders it as an image. The post button starts ForwardTask, which shows a progress
 * dialog, calls WSUser.followWeiBo and closes the screen only when the server returns "1".
 */
package com.midelix.tutu.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.FacesAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Weibo;
import com.midelix.tutu.util.Map_ValueGetKey;
import com.midelix.tutu.util.TextUtil;

import java.util.ArrayList;

public class ForwardWeiboActivity extends Activity {
	private FacesAdapter gridAdapter;
	private GridView face_grid;

	private View faceLayout;
	private ImageView image_weibo;

	private EditText weibo_edit;
	private Button weibo_post_button;

	private Weibo weibo;
	private TutuApplication tutuApp;

	private ProgressDialog pd;

	private Button face_btn; // 添加表情
	/**
	 * True while the emoticon panel is open and the soft keyboard is hidden. Only faceAndImm
	 * changes it.
	 */
	private boolean isface = false;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.edit_weibo);

		tutuApp = (TutuApplication) getApplication();
		// The image view is hidden below because a forward sends only text plus the id of the
		// source weibo.
		weibo = (Weibo) getIntent().getSerializableExtra("weibo");

		((TextView) this.findViewById(R.id.title)).setText("转发微博");

		weibo_edit = (EditText) this.findViewById(R.id.weibo_edit);
		weibo_edit.setPadding(0, 0, 0, 0);
		weibo_edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// A tap on the field closes an open emoticon panel; the field itself places the
				// cursor and brings up the keyboard.
				if (action == MotionEvent.ACTION_UP && isface) {
					faceAndImm();
				}
				return false;
			}

		});
		image_weibo = (ImageView) this.findViewById(R.id.image_weibo);
		image_weibo.setVisibility(View.GONE);

		weibo_post_button = (Button) this.findViewById(R.id.weibo_post_button);
		weibo_post_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text never starts a request, so the button does nothing until something is
				// typed.
				if (weibo_edit.getText().length() != 0) {
					new ForwardTask().execute();
				}
			}
		});

		// 加载表情Grid
		face_grid = (GridView) this.findViewById(R.id.face_grid);
		gridAdapter = new FacesAdapter(this);
		face_grid.setAdapter(gridAdapter);
		face_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 在文本末尾追加表情，光标移到末尾
				Map_ValueGetKey vgk = new Map_ValueGetKey(Tutu.faces);
				// The grid's items are the values of Tutu.faces, so the value is looked up back to
				// its map key. That key is what goes into the text.
				String key = (String) vgk.getKey(gridAdapter
						.getItem(position));
				// The whole text, old content plus the new key, is rebuilt through
				// TextUtil.getTextWithImage, so earlier emoticon keys are rendered again as well.
				weibo_edit.setText(TextUtil.getTextWithImage(
						ForwardWeiboActivity.this, weibo_edit.getText() + key));
				// setText puts the cursor at the start, so it is moved to the end for the next
				// input.
				weibo_edit.setSelection(weibo_edit.getText().length());
			}
		});

		faceLayout = this.findViewById(R.id.face_layout);

		face_btn = (Button) this.findViewById(R.id.face_btn);
		face_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faceAndImm();
			}
		});

		// The values are copied into a list in the map's iteration order, which fixes each grid
		// position.
		gridAdapter.addAll(new ArrayList<Integer>(Tutu.faces.values()));
		gridAdapter.notifyDataSetChanged();

	}

	private class ForwardTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The dialog is kept in the field so onPostExecute can dismiss it.
			pd = ProgressDialog.show(ForwardWeiboActivity.this, null, "转发中...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// The id sent is the weibo's twid when it is non-zero, otherwise its wid. For
				// example, twid 0 and wid 42 send 42, while twid 7 sends 7 whatever the wid.
				result = WSUser
						.followWeiBo(
								tutuApp.getCurrentUser(),
								weibo.getTwid() == 0 ? weibo.getWid() : weibo
										.getTwid(), weibo_edit.getText()
										.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			pd.dismiss();

			// Only the exact string "1" counts as success. A null result, from an exception in
			// doInBackground, or any other reply shows the failure toast and leaves the text in
			// place for another try.
			if ("1".equals(result)) {
				Toast.makeText(ForwardWeiboActivity.this, "转发成功！",
						Toast.LENGTH_SHORT).show();
				ForwardWeiboActivity.this.finish();
			} else {
				Toast.makeText(ForwardWeiboActivity.this, "转发失败！",
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Toggles between the keyboard and the emoticon panel, keeping the button image, the panel's
	 * visibility, the keyboard and isface in step. Opening the panel fades it in over 500 ms and
	 * hides the keyboard. Closing it shows the keyboard again.
	 */
	private void faceAndImm() {
		if (isface) {
			face_btn.setBackgroundResource(R.drawable.btn_face);
			faceLayout.setVisibility(View.GONE);
			imm.showSoftInput(weibo_edit, 0);
			isface = false;
		} else {
			face_btn.setBackgroundResource(R.drawable.btn_face_pressed);
			faceLayout.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(500);
			faceLayout.startAnimation(animation);
			imm.hideSoftInputFromWindow(weibo_edit.getWindowToken(), 0);
			isface = true;
		}
	}

}
