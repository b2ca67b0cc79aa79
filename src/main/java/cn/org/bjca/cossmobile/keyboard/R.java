package cn.org.bjca.cossmobile.keyboard;

/**
 * Written by hand, not by aapt: the views of LayoutUtil are made in code, and KeyBoardUtil finds
 * them by the ids of KeyBoardConsts, so each id here keeps the value of its KeyBoardConsts twin.
 */
public final class R {
    public static final class id {
        public static final int HYBRID = KeyBoardConsts.kb_id_area_back;
        public static final int BTN_TITLE_BACK = KeyBoardConsts.kb_id_btn_back;
        public static final int MIDDLE_TXV_TITLE = KeyBoardConsts.kb_id_title;
        public static final int FIRST_PWD = KeyBoardConsts.kb_id_edt_first;
        public static final int SECOND_PWD = KeyBoardConsts.kb_id_edt_second;
        public static final int THIRD_PWD = KeyBoardConsts.kb_id_edt_third;
        public static final int FORTH_PWD = KeyBoardConsts.kb_id_edt_forth;
        public static final int FIFTH_PWD = KeyBoardConsts.kb_id_edt_fifth;
        public static final int SIXTH_PWD = KeyBoardConsts.kb_id_edt_sixth;
        public static final int FORGET_PWD = KeyBoardConsts.kb_id_btn_pwd;
        public static final int NumKeysArea = KeyBoardConsts.kb_id_area_number;
        public static final int BTN_NUM_0 = KeyBoardConsts.kb_id_zeroth_btn;
        public static final int BTN_NUM_1 = KeyBoardConsts.kb_id_first_btn;
        public static final int BTN_NUM_2 = KeyBoardConsts.kb_id_second_btn;
        public static final int BTN_NUM_3 = KeyBoardConsts.kb_id_third_btn;
        public static final int BTN_NUM_4 = KeyBoardConsts.kb_id_forth_btn;
        public static final int BTN_NUM_5 = KeyBoardConsts.kb_id_fifth_btn;
        public static final int BTN_NUM_6 = KeyBoardConsts.kb_id_sixth_btn;
        public static final int BTN_NUM_7 = KeyBoardConsts.kb_id_seventh_btn;
        public static final int BTN_NUM_8 = KeyBoardConsts.kb_id_eighth_btn;
        public static final int BTN_NUM_9 = KeyBoardConsts.kb_id_ninth_btn;
        public static final int BTN_CONFIRM = KeyBoardConsts.kb_id_btn_confirm;
        public static final int PWDDELETEKEYAREA = KeyBoardConsts.kb_id_area_del;
        public static final int BTN_DELETE = KeyBoardConsts.kb_id_btn_del;
    }
}
