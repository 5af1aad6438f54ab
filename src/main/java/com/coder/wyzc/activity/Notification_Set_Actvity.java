/*
 * A settings screen with four notification CheckBoxes whose checked states are read from and
 * written to storage through PublicUtils. onCreate first loads the four stored flags, sets each
 * box to match, and only then attaches the change listeners, so the initial setChecked calls never
 * write back to storage. The back button simply finishes the activity.
 */
package com.coder.wyzc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

public class Notification_Set_Actvity extends Activity {

	private Button back_title_button;
	private CheckBox voice_shake_check, question_check, answer_check,
			class_check;
	private PublicUtils pu;
	/**
	 * These are read once in onCreate and only seed the checkboxes; the listeners write through pu
	 * and never update these fields.
	 */
	private boolean pushVoice, pushQuestion, pushAnswer, pushClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_set);
		// pu is used both to read the initial flags and to persist every change.
		pu = new PublicUtils(this);
		back_title_button = (Button) findViewById(R.id.back_title_button);
		back_title_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		voice_shake_check = (CheckBox) findViewById(R.id.voice_shake_check);
		question_check = (CheckBox) findViewById(R.id.question_check);
		answer_check = (CheckBox) findViewById(R.id.answer_check);
		class_check = (CheckBox) findViewById(R.id.class_check);
		pushVoice = pu.getPushVoic();
		pushQuestion = pu.getPushQuestion();
		pushAnswer = pu.getPushAnswer();
		pushClass = pu.getPushClass();
		// 判断checkbox的初始值
		if (pushVoice) {
			voice_shake_check.setChecked(true);
		} else {
			voice_shake_check.setChecked(false);
		}
		if (pushQuestion) {
			question_check.setChecked(true);
		} else {
			question_check.setChecked(false);
		}
		if(pushAnswer){
			answer_check.setChecked(true);
		}else{
			answer_check.setChecked(false);
		}
		if(pushClass){
			class_check.setChecked(true);
		}else{
			class_check.setChecked(false);
		}
		// checkbox的点击监听事件
		voice_shake_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Runs only on changes after setup, because the listener is attached after the
				// initial setChecked; unchecking saves false at once, with no separate save step.
				if (isChecked) {
					pu.setPushVoic(true);
				} else {
					pu.setPushVoic(false);
				}
			}
		});
		question_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Like the other listeners, it passes isChecked straight through, so the
					// stored value always matches the box.
					pu.setPushQuestion(true);
				} else {
					pu.setPushQuestion(false);
				}
			}
		});
		answer_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pu.setPushAnswer(true);
				} else {
					pu.setPushAnswer(false);
				}
			}
		});
		class_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Each box has its own setter, so toggling one box never changes another
					// stored flag.
					pu.setPushClass(true);
				} else {
					pu.setPushClass(false);
				}
			}
		});
	}

}
