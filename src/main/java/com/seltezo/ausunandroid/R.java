package com.seltezo.ausunandroid;

public final class R {
    public static final class attr {
        public static final int auto_play=0x7f010000;
        public static final int icon_size=0x7f010001;
        public static final int column_count=0x7f010002;
        public static final int column_count_portrait=0x7f010003;
        public static final int column_count_landscape=0x7f010004;
        public static final int item_margin=0x7f010005;
        public static final int grid_paddingLeft=0x7f010006;
        public static final int grid_paddingRight=0x7f010007;
        public static final int grid_paddingTop=0x7f010008;
        public static final int grid_paddingBottom=0x7f010009;
    }
    public static final class color {
        public static final int TextColorBlack=0x7f050000;
        public static final int TextColorWhite=0x7f050001;
        public static final int TextColorGray=0x7f050002;
        public static final int ToastBgColor=0x7f050003;
        public static final int btnColor=0x7f050004;
        public static final int textColorforItemTitle=0x7f050005;
        public static final int secondbtntextColor=0x7f050006;
        public static final int textColorforCheckBox=0x7f050007;
        public static final int bgColor=0x7f050008;
        public static final int downLoadTextNomal=0x7f050009;
        public static final int downLoadTextPressed=0x7f05000a;
        public static final int downLoadBackNomal=0x7f05000b;
        public static final int downLoadBackFocus=0x7f05000c;
        public static final int downLoadBackPressed=0x7f05000d;
        public static final int dialog_tiltle_blue=0x7f05000e;
        public static final int trans=0x7f05000f;
        public static final int black=0x7f050010;
        public static final int alertdialog_line=0x7f050011;
        public static final int actionsheet_blue=0x7f050012;
        public static final int actionsheet_red=0x7f050013;
        public static final int actionsheet_gray=0x7f050014;
        public static final int SysBackColor=0x7f050015;
        public static final int SysBlue=0x7f050016;
        public static final int SysRed=0x7f050017;
        public static final int SysWhite=0x7f050018;
        public static final int SysBlack=0x7f050019;
        public static final int SysGray=0x7f05001a;
        public static final int SysLineGray=0x7f05001b;
        public static final int SysFontGray=0x7f05001c;
        public static final int SysSmallGray=0x7f05001d;
        public static final int SysBackGray=0x7f05001e;
        public static final int SysSkyBlue=0x7f05001f;
        public static final int SysYellow=0x7f050020;
        public static final int InfoFontColor=0x7f050021;
        public static final int labelFontColor=0x7f050022;
        public static final int navpage=0x7f050023;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int labelFontSize=0x7f080002;
        public static final int labelTopMargin=0x7f080003;
        public static final int TitleFontSize=0x7f080004;
        public static final int InfoFontSize=0x7f080005;
    }
    public static final class drawable {
        public static final int alert_bg=0x7f020012;
        public static final int alert_btn_left_pressed=0x7f020013;
        public static final int alert_btn_right_pressed=0x7f020014;
        public static final int alert_btn_single_pressed=0x7f020015;
        public static final int alertdialog_left_selector=0x7f020016;
        public static final int alertdialog_right_selector=0x7f020017;
        public static final int alertdialog_single_selector=0x7f020018;
        public static final int  about1=0x7f020000;

		public static final int  about2=0x7f020001;

		public static final int  about3=0x7f020002;

		public static final int  about4=0x7f020003;

		public static final int  about_1=0x7f020004;

		public static final int  about_2=0x7f020005;

		public static final int  about_3=0x7f020006;

		public static final int  aboutlogo=0x7f020007;

		public static final int  ad1=0x7f020008;

		public static final int  ad2=0x7f020009;

		public static final int  ad3=0x7f02000a;

		public static final int  ad4=0x7f02000b;

		public static final int  ad5=0x7f02000c;

		public static final int  ad6=0x7f02000d;

		public static final int  ad7=0x7f02000e;

		public static final int add=0x7f02000f;

		public static final int addcart=0x7f020010;

		public static final int addone=0x7f020011;

		public static final int all=0x7f020019;

		public static final int autologin=0x7f02001a;

		public static final int back=0x7f02001b;

		public static final int  btn_ico=0x7f02001c;

		public static final int button_skyblue=0x7f02001d;

		public static final int buttonbackblue=0x7f02001e;

		public static final int buttonbackred=0x7f02001f;

		public static final int buttonjs=0x7f020020;

		public static final int buttonlogin=0x7f020021;

		public static final int buttonorder=0x7f020022;

		public static final int buttonpay=0x7f020023;

		public static final int buychart=0x7f020024;

		public static final int buypf=0x7f020025;

		public static final int buypflogo=0x7f020026;

		public static final int cart=0x7f020027;

		public static final int cartdel=0x7f020028;

		public static final int cartempty=0x7f020029;

		public static final int  centertop=0x7f02002a;

		public static final int chgkey=0x7f02002b;

		public static final int circle_shape_express=0x7f02002c;

		public static final int circle_shape_orange=0x7f02002d;

		public static final int del=0x7f02002e;

		public static final int delone=0x7f02002f;

		public static final int dfk=0x7f020030;

		public static final int dfknew=0x7f020031;

		public static final int dgjs=0x7f020032;

		public static final int dial=0x7f020033;

		public static final int dialog_bg_click=0x7f020034;

		public static final int dialog_bg_normal=0x7f020035;

		public static final int dialog_button_colorlist=0x7f020036;

		public static final int dialog_button_submit=0x7f020037;

		public static final int dialog_cut_line=0x7f020038;

		public static final int dialog_split_h=0x7f020039;

		public static final int dialog_split_v=0x7f02003a;

		public static final int dialwhite=0x7f02003b;

		public static final int djs=0x7f02003c;

		public static final int djsnew=0x7f02003d;

		public static final int dot_selected=0x7f02003e;

		public static final int dot_selmax=0x7f02003f;

		public static final int dot_unselected=0x7f020040;

		public static final int dot_unselmax=0x7f020041;

		public static final int down=0x7f020042;

		public static final int dpf=0x7f020043;

		public static final int dpfnew=0x7f020044;

		public static final int dsl=0x7f020045;

		public static final int dslnew=0x7f020046;

		public static final int dtk=0x7f020047;

		public static final int dtknew=0x7f020048;

		public static final int edit=0x7f020049;

		public static final int  find=0x7f02004a;

		public static final int findwhite=0x7f02004b;

		public static final int first=0x7f02004c;

		public static final int fkjg1b=0x7f02004d;

		public static final int fkjg1g=0x7f02004e;

		public static final int fkjg2b=0x7f02004f;

		public static final int fkjg2g=0x7f020050;

		public static final int help=0x7f020051;

		public static final int homerb1=0x7f020052;

		public static final int  homerb11=0x7f020053;

		public static final int homerb12=0x7f020054;

		public static final int homerb2=0x7f020055;

		public static final int kjg1b=0x7f020056;

		public static final int kjg1g=0x7f020057;

		public static final int kjg2b=0x7f020058;

		public static final int kjg2g=0x7f020059;

		public static final int kjgbuy=0x7f02005a;

		public static final int kjgtop=0x7f02005b;

		public static final int logo=0x7f02005c;

		public static final int menu=0x7f02005d;

		public static final int menucart_nsel=0x7f02005e;

		public static final int menucart_ysel=0x7f02005f;

		public static final int menuhome_nsel=0x7f020060;

		public static final int menuhome_ysel=0x7f020061;

		public static final int menuorder_nsel=0x7f020062;

		public static final int menuorder_ysel=0x7f020063;

		public static final int menuposter_nsel=0x7f020064;

		public static final int menuposter_ysel=0x7f020065;

		public static final int menurb_nsel=0x7f020066;

		public static final int menurb_ysel=0x7f020067;

		public static final int menusys_nsel=0x7f020068;

		public static final int menusys_ysel=0x7f020069;

		public static final int more=0x7f02006a;

		public static final int more2=0x7f02006b;

		public static final int nophoto=0x7f02006c;

		public static final int order=0x7f02006d;

		public static final int pay=0x7f02006e;

		public static final int popup_bg=0x7f02006f;

		public static final int progressbartest=0x7f020070;

		public static final int refresh=0x7f020071;

		public static final int refresh_button=0x7f020072;

		public static final int refresh_push=0x7f020073;

		public static final int round_button=0x7f020074;

		public static final int round_shape_blue=0x7f020075;

		public static final int round_shape_gray=0x7f020076;

		public static final int round_shape_orange=0x7f020077;

		public static final int round_shape_orange2=0x7f020078;

		public static final int round_shape_orange3=0x7f020079;

		public static final int round_shape_skyblue=0x7f02007a;

		public static final int round_shape_toast=0x7f02007b;

		public static final int round_shape_white=0x7f02007c;

		public static final int roundbutton=0x7f02007d;

		public static final int roundbuttonshape=0x7f02007e;

		public static final int roundbuttonshapesmall=0x7f02007f;

		public static final int saveorder=0x7f020080;

		public static final int selectall=0x7f020081;

		public static final int selector_tab_background=0x7f020082;

		public static final int shape_gray=0x7f020083;

		public static final int shape_menu=0x7f020084;

		public static final int shape_toolbar=0x7f020085;

		public static final int shdz=0x7f020086;

		public static final int smallbuttonbackblue=0x7f020087;

		public static final int smallbuttonbackred=0x7f020088;

		public static final int sysset=0x7f020089;

		public static final int tab_cart_btn=0x7f02008a;

		public static final int tab_home_btn=0x7f02008b;

		public static final int tab_order_btn=0x7f02008c;

		public static final int tab_poster_btn=0x7f02008d;

		public static final int tab_rb_btn=0x7f02008e;

		public static final int tab_sys_btn=0x7f02008f;

		public static final int tab_text=0x7f020090;

		public static final int text_background=0x7f020091;

		public static final int title=0x7f020092;

		public static final int title_background=0x7f020093;

		public static final int tk=0x7f020094;

		public static final int trans_bg=0x7f020095;

		public static final int union=0x7f020096;

		public static final int userlogin=0x7f020097;

		public static final int wxts=0x7f020098;

		public static final int wzf=0x7f020099;

		public static final int wzrb=0x7f02009a;

		public static final int wzrbtop=0x7f02009b;

		public static final int xlistview_arrow=0x7f02009c;

		public static final int xsdg=0x7f02009d;

		public static final int xsdgempty=0x7f02009e;

		public static final int zfb=0x7f02009f;

		public static final int zgj1=0x7f0200a0;

		public static final int zgj2=0x7f0200a1;

		public static final int zgj3=0x7f0200a2;

		public static final int zgj4=0x7f0200a3;

		public static final int zgj5=0x7f0200a4;

		public static final int zgj6=0x7f0200a5;

		public static final int zgj7=0x7f0200a6;

		public static final int zgj8=0x7f0200a7;

		public static final int zgj9=0x7f0200a8;


    }
    public static final class id {
        public static final int layoutAd=0x7f0a0000;
        public static final int buttonAd1=0x7f0a0001;
        public static final int buttonAd2=0x7f0a0002;
        public static final int buttonAd3=0x7f0a0003;
        public static final int buttonAd4=0x7f0a0004;
        public static final int layoutWait=0x7f0a0005;
        public static final int progressBarWait=0x7f0a0006;
        public static final int scrollViewBody=0x7f0a0007;
        public static final int imagePhoto=0x7f0a0008;
        public static final int textViewMc=0x7f0a0009;
        public static final int textViewEmc=0x7f0a000a;
        public static final int textViewDj=0x7f0a000b;
        public static final int textViewYj=0x7f0a000c;
        public static final int textViewBrand=0x7f0a000d;
        public static final int textViewPresell=0x7f0a000e;
        public static final int buttonBuypf=0x7f0a000f;
        public static final int textViewDw=0x7f0a0010;
        public static final int textViewWeight=0x7f0a0011;
        public static final int textViewCountry=0x7f0a0012;
        public static final int textViewTaxrate=0x7f0a0013;
        public static final int textViewGg=0x7f0a0014;
        public static final int textViewZzsTaxrate=0x7f0a0015;
        public static final int layoutSm=0x7f0a0016;
        public static final int labelViewSm=0x7f0a0017;
        public static final int textViewSm=0x7f0a0018;
        public static final int labelViewBz=0x7f0a0019;
        public static final int imageKjgbuy=0x7f0a001a;
        public static final int textViewBz=0x7f0a001b;
        public static final int imageFzphoto1=0x7f0a001c;
        public static final int imageFzphoto2=0x7f0a001d;
        public static final int imageFzphoto3=0x7f0a001e;
        public static final int imageFzphoto4=0x7f0a001f;
        public static final int labelViewBuypf=0x7f0a0020;
        public static final int layoutBuypf=0x7f0a0021;
        public static final int layoutBuy=0x7f0a0022;
        public static final int buttonDelOne=0x7f0a0023;
        public static final int editSl=0x7f0a0024;
        public static final int buttonAddOne=0x7f0a0025;
        public static final int buttonBuy=0x7f0a0026;
        public static final int buttonAddCart=0x7f0a0027;
        public static final int textViewTitle=0x7f0a0028;
        public static final int textViewJe=0x7f0a0029;
        public static final int textViewSe=0x7f0a002a;
        public static final int labelViewBh=0x7f0a002b;
        public static final int textViewBh=0x7f0a002c;
        public static final int labelViewGg=0x7f0a002d;
        public static final int labelViewSl=0x7f0a002e;
        public static final int textViewSl=0x7f0a002f;
        public static final int labelViewRqzd=0x7f0a0030;
        public static final int textViewRqzd=0x7f0a0031;
        public static final int textViewPaytime=0x7f0a0032;
        public static final int labelViewRqkd=0x7f0a0033;
        public static final int textViewRqkd=0x7f0a0034;
        public static final int labelViewRqjs=0x7f0a0035;
        public static final int textViewRqjs=0x7f0a0036;
        public static final int layoutBz=0x7f0a0037;
        public static final int labelViewSjname=0x7f0a0038;
        public static final int textViewSjname=0x7f0a0039;
        public static final int labelViewSjaddress=0x7f0a003a;
        public static final int textViewSjaddress=0x7f0a003b;
        public static final int labelViewSjphone=0x7f0a003c;
        public static final int textViewSjphone=0x7f0a003d;
        public static final int layoutTk=0x7f0a003e;
        public static final int labelViewTk=0x7f0a003f;
        public static final int labelViewTksqrq=0x7f0a0040;
        public static final int textViewTksqrq=0x7f0a0041;
        public static final int labelViewTksqbz=0x7f0a0042;
        public static final int textViewTksqbz=0x7f0a0043;
        public static final int labelViewTksprq=0x7f0a0044;
        public static final int textViewTksprq=0x7f0a0045;
        public static final int labelViewRqtk=0x7f0a0046;
        public static final int textViewRqtk=0x7f0a0047;
        public static final int buttonDgjs=0x7f0a0048;
        public static final int buttonSqtk=0x7f0a0049;
        public static final int buttonKdcx=0x7f0a004a;
        public static final int layoutHj=0x7f0a004b;
        public static final int labelViewJe=0x7f0a004c;
        public static final int textSumJe=0x7f0a004d;
        public static final int imageViewCart=0x7f0a004e;
        public static final int listViewZl=0x7f0a004f;
        public static final int textBh=0x7f0a0050;
        public static final int textCredit=0x7f0a0051;
        public static final int textView01=0x7f0a0052;
        public static final int editTextKey1=0x7f0a0053;
        public static final int editTextKey2=0x7f0a0054;
        public static final int buttonOk=0x7f0a0055;
        public static final int buttonCancel=0x7f0a0056;
        public static final int textViewKdgs=0x7f0a0057;
        public static final int textViewKdbh=0x7f0a0058;
        public static final int imageViewHelp=0x7f0a0059;
        public static final int scrollView1=0x7f0a005a;
        public static final int textViewMessage=0x7f0a005b;
        public static final int switcherViewAd=0x7f0a005c;
        public static final int layoutWzrb=0x7f0a005d;
        public static final int buttonAd5=0x7f0a005e;
        public static final int buttonAd6=0x7f0a005f;
        public static final int editTextBh=0x7f0a0060;
        public static final int buttonYzm=0x7f0a0061;
        public static final int editTextYzm=0x7f0a0062;
        public static final int imageViewLogo=0x7f0a0063;
        public static final int textView2=0x7f0a0064;
        public static final int textView3=0x7f0a0065;
        public static final int editTextKey=0x7f0a0066;
        public static final int checkBoxSaveKey=0x7f0a0067;
        public static final int checkBoxAutoLogin=0x7f0a0068;
        public static final int buttonLogin=0x7f0a0069;
        public static final int buttonInitkey=0x7f0a006a;
        public static final int buttonRegister=0x7f0a006b;
        public static final int realtabcontent=0x7f0a006c;
        public static final int textSumAmount=0x7f0a006d;
        public static final int scrollView=0x7f0a006e;
        public static final int textSumSe=0x7f0a006f;
        public static final int textSumWeight=0x7f0a0070;
        public static final int textSumYf=0x7f0a0071;
        public static final int layoutShdz=0x7f0a0072;
        public static final int imageViewMore=0x7f0a0073;
        public static final int layoutPayCredit=0x7f0a0074;
        public static final int textViewPaycreditje=0x7f0a0075;
        public static final int buttonPaycredit=0x7f0a0076;
        public static final int textViewPayje=0x7f0a0077;
        public static final int layoutZfb=0x7f0a0078;
        public static final int buttonZfb=0x7f0a0079;
        public static final int layoutWzf=0x7f0a007a;
        public static final int buttonWzf=0x7f0a007b;
        public static final int layoutUnion=0x7f0a007c;
        public static final int buttonUnion=0x7f0a007d;
        public static final int editTextAgentbh=0x7f0a007e;
        public static final int checkBoxAgree=0x7f0a007f;
        public static final int textRead=0x7f0a0080;
        public static final int TextView03=0x7f0a0081;
        public static final int spinner1=0x7f0a0082;
        public static final int iv_province=0x7f0a0083;
        public static final int spinner2=0x7f0a0084;
        public static final int spinner3=0x7f0a0085;
        public static final int iv_dir=0x7f0a0086;
        public static final int editTextInfo=0x7f0a0087;
        public static final int radioGroupPfjg=0x7f0a0088;
        public static final int radioPfjg1=0x7f0a0089;
        public static final int radioPfjg2=0x7f0a008a;
        public static final int radioPfjg3=0x7f0a008b;
        public static final int editTextName=0x7f0a008c;
        public static final int editTextPhone=0x7f0a008d;
        public static final int editTextProvince=0x7f0a008e;
        public static final int buttonSelPca=0x7f0a008f;
        public static final int editTextCity=0x7f0a0090;
        public static final int editTextArea=0x7f0a0091;
        public static final int editTextAddress=0x7f0a0092;
        public static final int checkBoxMrdz=0x7f0a0093;
        public static final int buttonFileZ=0x7f0a0094;
        public static final int imageViewPhotoZ=0x7f0a0095;
        public static final int buttonFileF=0x7f0a0096;
        public static final int imageViewPhotoF=0x7f0a0097;
        public static final int buttonTkbz=0x7f0a0098;
        public static final int editTextRq=0x7f0a0099;
        public static final int buttonRq=0x7f0a009a;
        public static final int editTextWzmc=0x7f0a009b;
        public static final int radioGroupZf=0x7f0a009c;
        public static final int radioZfAll=0x7f0a009d;
        public static final int radioZfYes=0x7f0a009e;
        public static final int radioZfNo=0x7f0a009f;
        public static final int radioGroupSl=0x7f0a00a0;
        public static final int radioSlAll=0x7f0a00a1;
        public static final int radioSlYes=0x7f0a00a2;
        public static final int radioSlNo=0x7f0a00a3;
        public static final int radioGroupJs=0x7f0a00a4;
        public static final int radioJsAll=0x7f0a00a5;
        public static final int radioJsYes=0x7f0a00a6;
        public static final int radioJsNo=0x7f0a00a7;
        public static final int radioGroupTk=0x7f0a00a8;
        public static final int radioTkAll=0x7f0a00a9;
        public static final int radioTkYes=0x7f0a00aa;
        public static final int radioTkNo=0x7f0a00ab;
        public static final int radioGroupBuypf=0x7f0a00ac;
        public static final int radioBuypfAll=0x7f0a00ad;
        public static final int radioBuypfYes=0x7f0a00ae;
        public static final int radioBuypfNo=0x7f0a00af;
        public static final int editTextCredit=0x7f0a00b0;
        public static final int editTextJe=0x7f0a00b1;
        public static final int radioGroupFkrb=0x7f0a00b2;
        public static final int radioZfb=0x7f0a00b3;
        public static final int radioWzf=0x7f0a00b4;
        public static final int editTextFkzh=0x7f0a00b5;
        public static final int editTextMc=0x7f0a00b6;
        public static final int imageQRCode=0x7f0a00b7;
        public static final int ButtonShare=0x7f0a00b8;
        public static final int imageViewAd=0x7f0a00b9;
        public static final int textRbMc=0x7f0a00ba;
        public static final int layoutRbLine=0x7f0a00bb;
        public static final int textBrandMc=0x7f0a00bc;
        public static final int layoutBrandLine=0x7f0a00bd;
        public static final int layoutWzrbMain=0x7f0a00be;
        public static final int imageButtonKjg1=0x7f0a00bf;
        public static final int imageButtonKjg2=0x7f0a00c0;
        public static final int imageButtonFkjg1=0x7f0a00c1;
        public static final int imageButtonFkjg2=0x7f0a00c2;
        public static final int layoutBrandMain=0x7f0a00c3;
        public static final int layoutBrand=0x7f0a00c4;
        public static final int layoutPage=0x7f0a00c5;
        public static final int menuAll=0x7f0a00c6;
        public static final int menuButtonAll=0x7f0a00c7;
        public static final int textViewAll=0x7f0a00c8;
        public static final int menuPay=0x7f0a00c9;
        public static final int menuButtonPay=0x7f0a00ca;
        public static final int textViewPay=0x7f0a00cb;
        public static final int menuDgsl=0x7f0a00cc;
        public static final int menuButtonDgsl=0x7f0a00cd;
        public static final int textViewDgsl=0x7f0a00ce;
        public static final int menuDgjs=0x7f0a00cf;
        public static final int menuButtonDgjs=0x7f0a00d0;
        public static final int textViewDgjs=0x7f0a00d1;
        public static final int menuBuypf=0x7f0a00d2;
        public static final int menuButtonBuypf=0x7f0a00d3;
        public static final int textViewBuypf=0x7f0a00d4;
        public static final int menuTk=0x7f0a00d5;
        public static final int menuButtonTk=0x7f0a00d6;
        public static final int textViewTk=0x7f0a00d7;
        public static final int layoutPay=0x7f0a00d8;
        public static final int buttonPay=0x7f0a00d9;
        public static final int imageViewEmpty=0x7f0a00da;
        public static final int mainView=0x7f0a00db;
        public static final int webView=0x7f0a00dc;
        public static final int AlipayTitle=0x7f0a00dd;
        public static final int btn_refresh=0x7f0a00de;
        public static final int dialog_title=0x7f0a00df;
        public static final int dialog_divider=0x7f0a00e0;
        public static final int dialog_message=0x7f0a00e1;
        public static final int dialog_content_view=0x7f0a00e2;
        public static final int dialog_button_group=0x7f0a00e3;
        public static final int left_button=0x7f0a00e4;
        public static final int dialog_split_v=0x7f0a00e5;
        public static final int right_button=0x7f0a00e6;
        public static final int imageButtonLeft=0x7f0a00e7;
        public static final int textTitle=0x7f0a00e8;
        public static final int imageButtonRight=0x7f0a00e9;
        public static final int textViewRb=0x7f0a00ea;
        public static final int editTextFind=0x7f0a00eb;
        public static final int buttonFind=0x7f0a00ec;
        public static final int imageLogo=0x7f0a00ed;
        public static final int textViewItemMessage=0x7f0a00ee;
        public static final int textViewBuyer=0x7f0a00ef;
        public static final int textViewPfjg=0x7f0a00f0;
        public static final int textViewInfo=0x7f0a00f1;
        public static final int textViewRq=0x7f0a00f2;
        public static final int checkBoxXz=0x7f0a00f3;
        public static final int textViewItemMc=0x7f0a00f4;
        public static final int textViewItemJe=0x7f0a00f5;
        public static final int textViewItemSm=0x7f0a00f6;
        public static final int textViewItemGg=0x7f0a00f7;
        public static final int textViewItemDj=0x7f0a00f8;
        public static final int textViewItemTaxrate=0x7f0a00f9;
        public static final int textViewItemZzsTaxrate=0x7f0a00fa;
        public static final int textViewItemSl=0x7f0a00fb;
        public static final int imageButtonAddOne=0x7f0a00fc;
        public static final int imageButtonDelOne=0x7f0a00fd;
        public static final int imageButtonDel=0x7f0a00fe;
        public static final int textViewItemTitle=0x7f0a00ff;
        public static final int imageMore=0x7f0a0100;
        public static final int textViewItemStatus=0x7f0a0101;
        public static final int textViewItemStatusDec=0x7f0a0102;
        public static final int textViewItemRq=0x7f0a0103;
        public static final int textViewItemSe=0x7f0a0104;
        public static final int textViewItemDw=0x7f0a0105;
        public static final int textViewItemWeight=0x7f0a0106;
        public static final int textViewItemYj=0x7f0a0107;
        public static final int textViewItemBrand=0x7f0a0108;
        public static final int radioXz=0x7f0a0109;
        public static final int textViewItemAddress=0x7f0a010a;
        public static final int textViewItemEmc=0x7f0a010b;
        public static final int imageButtonBuy=0x7f0a010c;
        public static final int layoutGroup=0x7f0a010d;
        public static final int textViewItemBh=0x7f0a010e;
        public static final int textViewItemAmount=0x7f0a010f;
        public static final int textViewItemYf=0x7f0a0110;
        public static final int textViewItemRqzd=0x7f0a0111;
        public static final int layoutGroupPay=0x7f0a0112;
        public static final int buttonDelGroup=0x7f0a0113;
        public static final int buttonPayGroup=0x7f0a0114;
        public static final int layoutOrder=0x7f0a0115;
        public static final int textViewItemWzmc=0x7f0a0116;
        public static final int textViewItemMxJe=0x7f0a0117;
        public static final int textViewItemMxSe=0x7f0a0118;
        public static final int layoutTool=0x7f0a0119;
        public static final int ButtonDgjs=0x7f0a011a;
        public static final int ButtonSqtk=0x7f0a011b;
        public static final int ButtonBuypf=0x7f0a011c;
        public static final int layoutZd=0x7f0a011d;
        public static final int layoutZfsq=0x7f0a011e;
        public static final int textViewItemCredit=0x7f0a011f;
        public static final int textViewItemFkrb=0x7f0a0120;
        public static final int textViewItemFkzh=0x7f0a0121;
        public static final int menuTel=0x7f0a0122;
        public static final int menuButtonTel=0x7f0a0123;
        public static final int textViewTel=0x7f0a0124;
        public static final int menuLine1=0x7f0a0125;
        public static final int menuLine2=0x7f0a0126;
        public static final int menuLine3=0x7f0a0127;
        public static final int menuDel=0x7f0a0128;
        public static final int menuButtonDel=0x7f0a0129;
        public static final int textViewDel=0x7f0a012a;
        public static final int menuLine4=0x7f0a012b;
        public static final int menuLine5=0x7f0a012c;
        public static final int menuSqtk=0x7f0a012d;
        public static final int menuButtonSqtk=0x7f0a012e;
        public static final int textViewSqtk=0x7f0a012f;
        public static final int menuBuy=0x7f0a0130;
        public static final int menuButtonBuy=0x7f0a0131;
        public static final int textViewBuy=0x7f0a0132;
        public static final int menuAdd=0x7f0a0133;
        public static final int menuButtonAdd=0x7f0a0134;
        public static final int textViewAdd=0x7f0a0135;
        public static final int menuEdit=0x7f0a0136;
        public static final int menuButtonEdit=0x7f0a0137;
        public static final int textViewEdit=0x7f0a0138;
        public static final int menuFind=0x7f0a0139;
        public static final int menuButtonFind=0x7f0a013a;
        public static final int textViewFind=0x7f0a013b;
        public static final int menuRb=0x7f0a013c;
        public static final int menuButtonRb=0x7f0a013d;
        public static final int lv_province=0x7f0a013e;
        public static final int lv_district=0x7f0a013f;
        public static final int progress=0x7f0a0140;
        public static final int textViewName=0x7f0a0141;
        public static final int textViewPcode=0x7f0a0142;
        public static final int textName=0x7f0a0143;
        public static final int lLayout_bg=0x7f0a0144;
        public static final int txt_title=0x7f0a0145;
        public static final int txt_msg=0x7f0a0146;
        public static final int btn_neg=0x7f0a0147;
        public static final int img_line=0x7f0a0148;
        public static final int btn_pos=0x7f0a0149;
        public static final int editFind=0x7f0a014a;
        public static final int xlistview_footer_content=0x7f0a014b;
        public static final int xlistview_footer_progressbar=0x7f0a014c;
        public static final int xlistview_footer_hint_textview=0x7f0a014d;
        public static final int xlistview_header_content=0x7f0a014e;
        public static final int xlistview_header_text=0x7f0a014f;
        public static final int xlistview_header_hint_textview=0x7f0a0150;
        public static final int xlistview_header_time=0x7f0a0151;
        public static final int xlistview_header_arrow=0x7f0a0152;
        public static final int xlistview_header_progressbar=0x7f0a0153;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_brow_wzda=0x7f030001;
        public static final int activity_brow_xsdg=0x7f030002;
        public static final int activity_cart=0x7f030003;
        public static final int activity_center=0x7f030004;
        public static final int activity_chgkey=0x7f030005;
        public static final int activity_express=0x7f030006;
        public static final int activity_first=0x7f030007;
        public static final int activity_help=0x7f030008;
        public static final int activity_home=0x7f030009;
        public static final int activity_initkey=0x7f03000a;
        public static final int activity_login=0x7f03000b;
        public static final int activity_main=0x7f03000c;
        public static final int activity_order=0x7f03000d;
        public static final int activity_pay=0x7f03000e;
        public static final int activity_poster=0x7f03000f;
        public static final int activity_readme=0x7f030010;
        public static final int activity_register=0x7f030011;
        public static final int activity_regyzm=0x7f030012;
        public static final int activity_seldz=0x7f030013;
        public static final int activity_selpca=0x7f030014;
        public static final int activity_selwzrb=0x7f030015;
        public static final int activity_selzd=0x7f030016;
        public static final int activity_set_buypf=0x7f030017;
        public static final int activity_set_shdz=0x7f030018;
        public static final int activity_set_sqtk=0x7f030019;
        public static final int activity_set_xsdg_find=0x7f03001a;
        public static final int activity_set_zfsq=0x7f03001b;
        public static final int activity_shdz=0x7f03001c;
        public static final int activity_sysset=0x7f03001d;
        public static final int activity_wzda=0x7f03001e;
        public static final int activity_wzrb=0x7f03001f;
        public static final int activity_xsdg=0x7f030020;
        public static final int activity_zfsq=0x7f030021;
        public static final int alipay=0x7f030022;
        public static final int alipay_title=0x7f030023;
        public static final int dialog_alert=0x7f030024;
        public static final int ehometitle1=0x7f030025;
        public static final int ehometitle11=0x7f030026;
        public static final int ehometitle2=0x7f030027;
        public static final int ehometitle3=0x7f030028;
        public static final int ehometitle4=0x7f030029;
        public static final int ehometitle5=0x7f03002a;
        public static final int ehometitle6=0x7f03002b;
        public static final int ehometitle7=0x7f03002c;
        public static final int ehometitle8=0x7f03002d;
        public static final int ehometitle9=0x7f03002e;
        public static final int ehometitlefind=0x7f03002f;
        public static final int ehometoast=0x7f030030;
        public static final int itembuypf=0x7f030031;
        public static final int itemcart=0x7f030032;
        public static final int itemcenter=0x7f030033;
        public static final int itemexpress=0x7f030034;
        public static final int itemorder=0x7f030035;
        public static final int itemposter=0x7f030036;
        public static final int itemrb1wz=0x7f030037;
        public static final int itemrb2wz=0x7f030038;
        public static final int itemshdz=0x7f030039;
        public static final int itemwzda=0x7f03003a;
        public static final int itemwzrb=0x7f03003b;
        public static final int itemxsdg=0x7f03003c;
        public static final int itemzd=0x7f03003d;
        public static final int itemzfsq=0x7f03003e;
        public static final int pay_result=0x7f03003f;
        public static final int popmenubrowxsdg=0x7f030040;
        public static final int popmenucart=0x7f030041;
        public static final int popmenuorder=0x7f030042;
        public static final int popmenushdz=0x7f030043;
        public static final int popmenuwzda=0x7f030044;
        public static final int popmenuxsdg=0x7f030045;
        public static final int popmenuzfsq=0x7f030046;
        public static final int popup_city=0x7f030047;
        public static final int popup_district=0x7f030048;
        public static final int popup_province=0x7f030049;
        public static final int progress=0x7f03004a;
        public static final int spinneritem=0x7f03004b;
        public static final int tab_item_view=0x7f03004c;
        public static final int view_alertdialog=0x7f03004d;
        public static final int view_buysldialog=0x7f03004e;
        public static final int view_creditdialog=0x7f03004f;
        public static final int view_finddialog=0x7f030050;
        public static final int view_waitdialog=0x7f030051;
        public static final int xlistview_footer=0x7f030052;
        public static final int xlistview_header=0x7f030053;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class raw {
        public static final int city=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f06000d;
        public static final int confirm_title=0x7f060000;
        public static final int ensure=0x7f060001;
        public static final int cancel=0x7f060002;
        public static final int content_description_icon=0x7f060003;
        public static final int refresh=0x7f060004;
        public static final int processing=0x7f060005;
        public static final int download=0x7f060006;
        public static final int download_fail=0x7f060007;
        public static final int cancel_install_msp=0x7f060008;
        public static final int cancel_install_alipay=0x7f060009;
        public static final int redo=0x7f06000a;
        public static final int install_msp=0x7f06000b;
        public static final int install_alipay=0x7f06000c;
        public static final int login_bh=0x7f06000e;
        public static final int login_key=0x7f06000f;
        public static final int button_loginok=0x7f060010;
        public static final int button_logincancel=0x7f060011;
        public static final int button_ok=0x7f060012;
        public static final int button_cancel=0x7f060013;
        public static final int button_know=0x7f060014;
        public static final int button_next=0x7f060015;
        public static final int label_all=0x7f060016;
        public static final int label_yes=0x7f060017;
        public static final int label_no=0x7f060018;
        public static final int xlistview_header_hint_normal=0x7f060019;
        public static final int xlistview_header_hint_ready=0x7f06001a;
        public static final int xlistview_header_hint_loading=0x7f06001b;
        public static final int xlistview_header_last_time=0x7f06001c;
        public static final int xlistview_footer_hint_normal=0x7f06001d;
        public static final int xlistview_footer_hint_ready=0x7f06001e;
        public static final int pay_result_tip=0x7f06001f;
        public static final int pay_result_callback_msg=0x7f060020;
        public static final int readme_register=0x7f060030;
        public static final int readme_about=0x7f060031;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int StatusBarBackground=0x7f070003;
        public static final int XksoftAlertDialogStyle=0x7f070004;
        public static final int AlertDialog=0x7f070002;
        public static final int NavPage=0x7f070005;
    }
    public static final class styleable {
        public static final int SlidingSwitcherView_auto_play = 0;
        public static final int SlidingSwitcherView_icon_size = 1;
        public static final int StaggeredGridView_column_count = 0;
        public static final int StaggeredGridView_column_count_portrait = 1;
        public static final int StaggeredGridView_column_count_landscape = 2;
        public static final int StaggeredGridView_item_margin = 3;
        public static final int StaggeredGridView_grid_paddingLeft = 4;
        public static final int StaggeredGridView_grid_paddingRight = 5;
        public static final int StaggeredGridView_grid_paddingTop = 6;
        public static final int StaggeredGridView_grid_paddingBottom = 7;
        public static final int[] SlidingSwitcherView = {
            0x7f010000, 0x7f010001
        };
        public static final int[] StaggeredGridView = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };
    }
}
