/*
 * Shows a fixed "about" screen. It sets the shared title view from a string resource and fills a
 * text view with a hard-coded paragraph of inline HTML.
 */
package com.midelix.tutu.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.midelix.tutu.activity.R;

public class AboutUsActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		TextView toptitle = (TextView)findViewById(R.id.title);
		toptitle.setText(R.string.text_aboutus);
		TextView abounts_TextView = (TextView)findViewById(R.id.abounts_TextView);	
		
		String about_txt ="  示例网（www.sample.example），是一个基于本地真实位置的社区，是一个构架在手机上的移动社交平台。通过 \u201d签到\u201d告诉朋友\u201c我在这里、我在做什么\u201d，随时随地分享自己的吃喝玩乐精彩生活，同时还可以享受附近商家的优惠，迅速定位朋友的位置，巧妙搭讪陌生的她/他，获得最时尚的生活指南，让你对城市的犄角旮旯一览无遗！当然了，说不定还有一段浪漫的邂逅在等着你哟！<br/><br/> 市场合作：business@sample.example <br/>商户认证：shop@sample.example <br/>意见反馈：feedback@sample.example <br/><br/>您的每一次签到，都可以分享给各大社交网站的朋友们！";		
		// Html.fromHtml turns the <br/> tags into line breaks; set as plain text, they would
		// appear literally.
		abounts_TextView.setText(Html.fromHtml(about_txt));
	}       
}
