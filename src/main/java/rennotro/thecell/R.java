package rennotro.thecell;

public final class R {
    public static final class anim {
        public static final int button_click=0x7f040000;
        public static final int dot_anim=0x7f040001;
        public static final int left_arrow=0x7f040002;
        public static final int right_arrow=0x7f040003;
        public static final int slide_left_in=0x7f040004;
        public static final int slide_left_out=0x7f040005;
        public static final int slide_right_in=0x7f040006;
        public static final int slide_right_out=0x7f040007;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int brain=0x7f020000;
        public static final int brain_memory=0x7f020001;
        public static final int duration_unfocus=0x7f020002;
        public static final int girl=0x7f020003;
        public static final int gmail=0x7f020004;
        public static final int headache=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int left=0x7f020007;
        public static final int main=0x7f020008;
        public static final int man=0x7f020009;
        public static final int pause=0x7f02000a;
        public static final int play=0x7f02000b;
        public static final int right=0x7f02000c;
        public static final int rock=0x7f02000d;
        public static final int share_unfocus=0x7f02000e;
        public static final int show=0x7f02000f;
        public static final int sleep=0x7f020010;
        public static final int sms=0x7f020011;
        public static final int start1=0x7f020012;
        public static final int start2=0x7f020013;
        public static final int start3=0x7f020014;
        public static final int vitality=0x7f020015;
        public static final int weight_loss=0x7f020016;
    }
    public static final class id {
        public static final int flipper=0x7f070001;
        public static final int img=0x7f070016;
        public static final int layout_brain=0x7f070004;
        public static final int layout_headache=0x7f07000e;
        public static final int layout_man=0x7f07000c;
        public static final int layout_memory=0x7f070008;
        public static final int layout_rock=0x7f070014;
        public static final int layout_sleep=0x7f07000a;
        public static final int layout_vitality=0x7f070006;
        public static final int layout_weight=0x7f070012;
        public static final int layout_woman=0x7f070010;
        public static final int left_arrow=0x7f070002;
        public static final int list=0x7f070018;
        public static final int menu_duration_setting=0x7f07001c;
        public static final int menu_share_setting=0x7f07001d;
        public static final int play_brain=0x7f070005;
        public static final int play_headache=0x7f07000f;
        public static final int play_man=0x7f07000d;
        public static final int play_memory=0x7f070009;
        public static final int play_rock=0x7f070015;
        public static final int play_sleep=0x7f07000b;
        public static final int play_vitality=0x7f070007;
        public static final int play_weight=0x7f070013;
        public static final int play_woman=0x7f070011;
        public static final int right_arrow=0x7f070003;
        public static final int start1=0x7f070019;
        public static final int start2=0x7f07001a;
        public static final int start3=0x7f07001b;
        public static final int text=0x7f070017;
        public static final int version_text=0x7f070000;
    }
    public static final class layout {
        public static final int copyright_dialog=0x7f030000;
        public static final int main=0x7f030001;
        public static final int share_item=0x7f030002;
        public static final int share_list=0x7f030003;
        public static final int submit_dialog=0x7f030004;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int check_update_dialog_msg=0x7f05000b;
        public static final int check_update_dialog_title=0x7f05000a;
        public static final int comfirm_cancel=0x7f050007;
        public static final int comfirm_exit=0x7f050008;
        public static final int comfirm_ok=0x7f050006;
        public static final int comfirm_title=0x7f050005;
        public static final int download_btn=0x7f050011;
        public static final int download_dialog_failed=0x7f050010;
        public static final int download_dialog_message=0x7f05000e;
        public static final int download_dialog_success=0x7f05000f;
        public static final int file_not_found=0x7f05000d;
        public static final int file_not_found_title=0x7f05000c;
        public static final int menu_duration_setting=0x7f050002;
        public static final int menu_share=0x7f050003;
        public static final int notification_msg=0x7f050001;
        public static final int settings_software_play_duration_time_picker_meg=0x7f050004;
        public static final int share_about_pingfen=0x7f050017;
        public static final int share_about_share_btn=0x7f050016;
        public static final int share_dialog_gmail=0x7f050013;
        public static final int share_dialog_sms=0x7f050014;
        public static final int share_dialog_title=0x7f050012;
        public static final int share_msg=0x7f050015;
        public static final int sumbit_dialog_title=0x7f050009;
    }
}
