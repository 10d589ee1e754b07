package com.example.drangonfly;

public final class R {
	public static final class array {
		public static final int avartar_modify_option = 0x7f050000;
	}
	public static final class attr {
		public static final int normal_state = 0x7f010001;
		public static final int pressed_state = 0x7f010000;
	}
	public static final class color {
		public static final int default_bg=0x7f060003;
		public static final int dragonfly_green=0x7f060000;
		public static final int edit_disable=0x7f060005;
		public static final int edit_enable=0x7f060004;
		public static final int text_normal=0x7f060002;
		public static final int text_pressed=0x7f060001;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f070000;
		public static final int activity_vertical_margin=0x7f070001;
		public static final int back_margin=0x7f070003;
		public static final int back_upper=0x7f070002;
		public static final int bottom_bar_height=0x7f070004;
		public static final int login_margin=0x7f070006;
		public static final int login_padding_vertical=0x7f070007;
		public static final int me_content_height=0x7f070005;
		public static final int sub_title_size=0x7f070009;
		public static final int title_size=0x7f070008;
		public static final int user_avatar_height=0x7f07000a;
		public static final int user_back_revese_width=0x7f07000b;
	}
	public static final class drawable {
		public static final int back=0x7f020000;
		public static final int back_reverse=0x7f020001;
		public static final int drag_trans=0x7f020002;
		public static final int dragonfly_logo=0x7f020003;
		public static final int ic_launcher=0x7f020004;
		public static final int icon=0x7f020005;
		public static final int recorder_selector=0x7f020006;
		public static final int splash=0x7f020007;
		public static final int tab_homework_normal=0x7f020008;
		public static final int tab_homework_pressed=0x7f020009;
		public static final int tab_me_normal=0x7f02000a;
		public static final int tab_me_pressed=0x7f02000b;
		public static final int tab_notice_normal=0x7f02000c;
		public static final int tab_notice_pressed=0x7f02000d;
		public static final int tab_score_normal=0x7f02000e;
		public static final int tab_score_pressed=0x7f02000f;
		public static final int text_edit_selector=0x7f020010;
	}
	public static final class id {
		public static final int StartButton=0x7f0a002c;
		public static final int StatusTextView=0x7f0a002e;
		public static final int StopButton=0x7f0a002d;
		public static final int action_settings=0x7f0a0036;
		public static final int annouce_webview=0x7f0a002a;
		public static final int avatar_wrap=0x7f0a0015;
		public static final int bottom_button_wrapper=0x7f0a0006;
		public static final int button_homework=0x7f0a0007;
		public static final int button_login=0x7f0a0003;
		public static final int button_me=0x7f0a000a;
		public static final int button_notice=0x7f0a0008;
		public static final int button_score=0x7f0a0009;
		public static final int class_wrap=0x7f0a001d;
		public static final int content_wrapper=0x7f0a0005;
		public static final int homework_webview=0x7f0a002b;
		public static final int login_forget_pwd=0x7f0a0004;
		public static final int login_pwd_text=0x7f0a0002;
		public static final int login_user_text=0x7f0a0001;
		public static final int logo=0x7f0a0000;
		public static final int main_back=0x7f0a000c;
		public static final int main_chooser=0x7f0a0013;
		public static final int main_cover=0x7f0a000f;
		public static final int main_web=0x7f0a000e;
		public static final int main_web_title=0x7f0a000d;
		public static final int main_web_wrapper=0x7f0a000b;
		public static final int me_avatar=0x7f0a002f;
		public static final int me_logout_btn=0x7f0a0034;
		public static final int me_name=0x7f0a0031;
		public static final int me_title=0x7f0a0032;
		public static final int me_user_name=0x7f0a0033;
		public static final int me_user_update_zone=0x7f0a0030;
		public static final int modify_cancel=0x7f0a0022;
		public static final int modify_cur_pwd=0x7f0a0027;
		public static final int modify_new_pwd=0x7f0a0028;
		public static final int modify_new_pwd_confirm=0x7f0a0029;
		public static final int modify_pwd_wrapper=0x7f0a0026;
		public static final int modify_save=0x7f0a0024;
		public static final int modify_type=0x7f0a0023;
		public static final int modify_user_name=0x7f0a0025;
		public static final int name_wrap=0x7f0a0017;
		public static final int pwd_wrap=0x7f0a0019;
		public static final int recorder_button=0x7f0a0011;
		public static final int recorder_button_wrapper=0x7f0a0010;
		public static final int recorder_cancel=0x7f0a0012;
		public static final int school_wrap=0x7f0a001b;
		public static final int score_webview=0x7f0a0035;
		public static final int title_wrap=0x7f0a001f;
		public static final int user_avatar=0x7f0a0016;
		public static final int user_back=0x7f0a0014;
		public static final int user_chooser=0x7f0a0021;
		public static final int user_class=0x7f0a001e;
		public static final int user_name=0x7f0a0018;
		public static final int user_pwd=0x7f0a001a;
		public static final int user_school=0x7f0a001c;
		public static final int user_title=0x7f0a0020;
	}
	public static final class layout {
		public static final int activity_login=0x7f030000;
		public static final int activity_main=0x7f030001;
		public static final int activity_splash=0x7f030002;
		public static final int activity_user_info=0x7f030003;
		public static final int activity_user_modification=0x7f030004;
		public static final int annoucement_fragment=0x7f030005;
		public static final int homework_fragment=0x7f030006;
		public static final int layout_divider=0x7f030007;
		public static final int main=0x7f030008;
		public static final int me_fragment=0x7f030009;
		public static final int score_fragment=0x7f03000a;
	}
	public static final class menu {
		public static final int main=0x7f090000;
	}
	public static final class string {
		public static final int action_settings=0x7f040002;
		public static final int app_name=0x7f040000;
		public static final int hello_world=0x7f040001;
		public static final int single_choice_item_album=0x7f040003;
		public static final int single_choice_item_camera=0x7f040004;
		public static final int single_choice_cancel=0x7f040006;
		public static final int single_choice_title=0x7f040005;
		public static final int error_camera_fetch_failure=0x7f040007;
		public static final int error_upload_failure=0x7f040008;
		public static final int login_username_no_empty=0x7f040009;
		public static final int login_pwd_no_empty=0x7f04000a;
		public static final int login_fail=0x7f04000b;
		public static final int login_notify=0x7f04000f;
		public static final int login_forget=0x7f040010;
		public static final int login_user_name=0x7f04000d;
		public static final int login_user_pwd=0x7f04000e;
		public static final int login_ensure=0x7f04000c;
		public static final int homework_title=0x7f040011;
		public static final int homework_record=0x7f040012;
		public static final int homework_record_cancel=0x7f040013;
		public static final int homework_stop_record=0x7f040014;
		public static final int announcement_title=0x7f040015;
		public static final int score_title=0x7f040016;
		public static final int me_title=0x7f040017;
		public static final int me_title_student=0x7f040018;
		public static final int me_title_teacher=0x7f040019;
		public static final int me_user_name=0x7f04001a;
		public static final int me_update_avatar_notify=0x7f04001b;
		public static final int main_upload_photo=0x7f04001c;
		public static final int me_logout=0x7f04001d;
		public static final int user_info_title=0x7f04001e;
		public static final int user_info_avatar=0x7f04001f;
		public static final int user_info_name=0x7f040020;
		public static final int user_info_pwd=0x7f040021;
		public static final int user_info_school=0x7f040022;
		public static final int user_info_user_title=0x7f040024;
		public static final int user_info_class=0x7f040023;
		public static final int modify_type_name=0x7f040027;
		public static final int modify_type_pwd=0x7f040028;
		public static final int modify_new_pwd=0x7f040029;
		public static final int modify_cur_pwd=0x7f04002a;
		public static final int modify_new_pwd_confirm=0x7f04002b;
		public static final int modify_confirm_fail=0x7f04002c;
		public static final int modify_on_progress=0x7f04002d;
		public static final int modify_name_fail=0x7f04002e;
		public static final int modify_cancel=0x7f040025;
		public static final int modify_save=0x7f040026;
		public static final int new_version_title=0x7f04002f;
		public static final int new_vesion_msg=0x7f040030;
		public static final int new_version_positive=0x7f040031;
		public static final int new_version_negitive=0x7f040032;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f080000;
		public static final int AppTheme=0x7f080001;
		public static final int PressedItemStyle=0x7f080002;
	}
	public static final class styleable {
		/** Attributes that can be used with a PressedMenuItem.
       @see #PressedMenuItem_normal_state
       @see #PressedMenuItem_pressed_state
     */
		public static final int[] PressedMenuItem = {
			0x7f010000, 0x7f010001
		};
		/**
          <p>This symbol is the offset where the {@link com.example.drangonfly.R.attr#normal_state}
          attribute's value can be found in the {@link #PressedMenuItem} array.
        */
		public static final int PressedMenuItem_normal_state = 1;
		/**
          <p>This symbol is the offset where the {@link com.example.drangonfly.R.attr#pressed_state}
          attribute's value can be found in the {@link #PressedMenuItem} array.
        */
		public static final int PressedMenuItem_pressed_state = 0;
	}
}
