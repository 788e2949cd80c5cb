package com.melravik.icCar;

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int bgmode1=0x7f020000;
		public static final int bgmode2=0x7f020001;
		public static final int chanel1block=0x7f020002;
		public static final int chanel2block=0x7f020003;
		public static final int chanelbg=0x7f020004;
		public static final int chanelbg2=0x7f020005;
		public static final int colorbarmode1=0x7f020006;
		public static final int colorbarmode2=0x7f020007;
		public static final int ic_launcher=0x7f020008;
		public static final int icon=0x7f020009;
	}
	public static final class id {
		public static final int HcontrolUnit=0x7f050007;
		public static final int StTogEnable=0x7f050004;
		public static final int ThTogEnable=0x7f050003;
		public static final int VcontrolUnit=0x7f050009;
		public static final int adjustch1=0x7f05000a;
		public static final int adjustch2=0x7f050008;
		public static final int back=0x7f050012;
		public static final int colorbarimage=0x7f05000b;
		public static final int customrelative=0x7f050001;
		public static final int line1=0x7f050002;
		public static final int mainLayout=0x7f050000;
		public static final int menu1=0x7f050005;
		public static final int menuseekbar1=0x7f050010;
		public static final int menuseekbar2=0x7f050011;
		public static final int textlogo=0x7f050006;
		public static final int title=0x7f05000c;
		public static final int togch1=0x7f05000d;
		public static final int togch2=0x7f05000e;
		public static final int togmode=0x7f05000f;
	}
	public static final class layout {
		public static final int main=0x7f030000;
		public static final int menu=0x7f030001;
	}
	public static final class string {
		public static final int app_name=0x7f040001;
		public static final int hello=0x7f040000;
	}
}
