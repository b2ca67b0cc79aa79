/*
 * Holds the view ids that KeyBoardUtil passes to findViewById to reach the keyboard's widgets,
 * plus two static maps from ids to the characters their buttons stand for. initMap shuffles the
 * ten digits with SecureRandom and gives them to the ten number-button ids, so each call yields a
 * new digit layout; it also fills the fixed map for the full letter-and-digit board. The maps are
 * shared mutable state, and initMap must run before any lookup, which KeyBoardUtil does every time
 * it shows the keyboard.
 */
package cn.org.bjca.cossmobile.keyboard;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class KeyBoardConsts {
	public static String KEYBOARD_SHOW_FALSE = "false";
	public static String KEYBOARD_SHOW_TRUE = "true";
	
	public static final int kb_id_title = 0x20000000;
	public static final int kb_id_btn_pwd = 0x20000004;
	
	/**
	 * These six ids must stay consecutive, because KeyBoardUtil finds box i as kb_id_edt_first + i
	 * for i from 0 to 5.
	 */
	public static final int kb_id_edt_first = 0x21000000;
	public static final int kb_id_edt_second = 0x21000001;
	public static final int kb_id_edt_third = 0x21000002;
	public static final int kb_id_edt_forth = 0x21000003;
	public static final int kb_id_edt_fifth = 0x21000004;
	public static final int kb_id_edt_sixth = 0x21000005;
	
	/**
	 * Button slots, not digits: initMap and KeyBoardUtil address slot i as kb_id_zeroth_btn + i
	 * for i from 0 to 9, so these ten ids must stay consecutive. The digit that slot i shows comes
	 * from numBoardMap.
	 */
	public static final int kb_id_zeroth_btn = 0x20001000;
	public static final int kb_id_first_btn = 0x20001001;
	public static final int kb_id_second_btn = 0x20001002;
	public static final int kb_id_third_btn = 0x20001003;
	public static final int kb_id_forth_btn = 0x20001004;
	public static final int kb_id_fifth_btn = 0x20001005;
	public static final int kb_id_sixth_btn = 0x20001006;
	public static final int kb_id_seventh_btn = 0x20001007;
	public static final int kb_id_eighth_btn = 0x20001008;
	public static final int kb_id_ninth_btn = 0x20001009;
	
	public static final int kb_id_btn_back = 0x20002000;
	public static final int kb_id_btn_confirm = 0x20002001;
	public static final int kb_id_btn_del = 0x20002002;
	
	public static final int kb_id_area_del = 0x20030006;
	public static final int kb_id_area_back = 0x20030007;
	public static final int kb_id_area_number = 0x20030005;
	
	public static final Map<Integer, Character> characterMap = new HashMap<Integer, Character>();
	/**
	 * Filled by initMap with the ten slot ids as keys; each call overwrites the same ten keys, so
	 * the map never grows.
	 */
	public static final Map<Integer, Character> numBoardMap = new HashMap<Integer, Character>();
	
	/**
	 * Digits 1 to 9 and then 0 use the 0x3001 block, and letters use the 0x3002 block in QWERTY
	 * row order; every id must be distinct, or one characterMap entry would overwrite another.
	 */
	public static final int full_id_btn_1 = 0x30010001;
	public static final int full_id_btn_2 = 0x30010002;
	public static final int full_id_btn_3 = 0x30010003;
	public static final int full_id_btn_4 = 0x30010004;
	public static final int full_id_btn_5 = 0x30010005;
	public static final int full_id_btn_6 = 0x30010006;
	public static final int full_id_btn_7 = 0x30010007;
	public static final int full_id_btn_8 = 0x30010008;
	public static final int full_id_btn_9 = 0x30010009;
	public static final int full_id_btn_0 = 0x3001000a;
	public static final int full_id_btn_q = 0x30020000;
	public static final int full_id_btn_w = 0x30020001;
	public static final int full_id_btn_e = 0x30020002;
	public static final int full_id_btn_r = 0x30020003;
	public static final int full_id_btn_t = 0x30020004;
	public static final int full_id_btn_y = 0x30020005;
	public static final int full_id_btn_u = 0x30020006;
	public static final int full_id_btn_i = 0x30020007;
	public static final int full_id_btn_o = 0x30020008;
	public static final int full_id_btn_p = 0x30020009;
	public static final int full_id_btn_a = 0x3002000a;
	public static final int full_id_btn_s = 0x3002000b;
	public static final int full_id_btn_d = 0x3002000c;
	public static final int full_id_btn_f = 0x3002000d;
	public static final int full_id_btn_g = 0x3002000e;
	public static final int full_id_btn_h = 0x3002000f;
	public static final int full_id_btn_j = 0x30020010;
	public static final int full_id_btn_k = 0x30020011;
	public static final int full_id_btn_l = 0x30020012;
	public static final int full_id_btn_z = 0x30020013;
	public static final int full_id_btn_x = 0x30020014;
	public static final int full_id_btn_c = 0x30020015;
	public static final int full_id_btn_v = 0x30020016;
	public static final int full_id_btn_b = 0x30020017;
	public static final int full_id_btn_n = 0x30020018;
	public static final int full_id_btn_m = 0x30020019;
	
	public static void initMap(){
		char[] numboards = {'0','1','2','3','4','5','6','7','8','9'};

        SecureRandom random = new SecureRandom();

        // Each position i swaps with a position drawn from all ten, so the array always stays a
        // permutation where each digit appears exactly once. Example: if i = 0 draws index 7, then
        // '0' and '7' trade places.
        for (int i = 0; i < numboards.length; i++) {
            int index = random.nextInt(numboards.length);
            char temp = numboards[i];
            numboards[i] = numboards[index];
            numboards[index] = temp;
        }

        // Slot i gets numboards[i], so the label on button kb_id_zeroth_btn + i and the digit it
        // types are the same.
        for(int i = 0;i < numboards.length;i++){
        	numBoardMap.put(kb_id_zeroth_btn+i, numboards[i]);
        }

        // These entries are fixed, so calling initMap again puts equal values under the same keys.
        characterMap.put(full_id_btn_1, '1');
        characterMap.put(full_id_btn_2, '2');
        characterMap.put(full_id_btn_3, '3');
        characterMap.put(full_id_btn_4, '4');
        characterMap.put(full_id_btn_5, '5');
        characterMap.put(full_id_btn_6, '6');
        characterMap.put(full_id_btn_7, '7');
        characterMap.put(full_id_btn_8, '8');
        characterMap.put(full_id_btn_9, '9');
        characterMap.put(full_id_btn_0, '0');
        
        characterMap.put(full_id_btn_q, 'q');
        characterMap.put(full_id_btn_w, 'w');
        characterMap.put(full_id_btn_e, 'e');
        characterMap.put(full_id_btn_r, 'r');
        characterMap.put(full_id_btn_t, 't');
        characterMap.put(full_id_btn_y, 'y');
        characterMap.put(full_id_btn_u, 'u');
        characterMap.put(full_id_btn_i, 'i');
        characterMap.put(full_id_btn_o, 'o');
        characterMap.put(full_id_btn_p, 'p');
        
        characterMap.put(full_id_btn_a, 'a');
        characterMap.put(full_id_btn_s, 's');
        characterMap.put(full_id_btn_d, 'd');
        characterMap.put(full_id_btn_f, 'f');
        characterMap.put(full_id_btn_g, 'g');
        characterMap.put(full_id_btn_h, 'h');
        characterMap.put(full_id_btn_j, 'j');
        characterMap.put(full_id_btn_k, 'k');
        characterMap.put(full_id_btn_l, 'l');
        
        characterMap.put(full_id_btn_z, 'z');
        characterMap.put(full_id_btn_x, 'x');
        characterMap.put(full_id_btn_c, 'c');
        characterMap.put(full_id_btn_v, 'v');
        characterMap.put(full_id_btn_b, 'b');
        characterMap.put(full_id_btn_n, 'n');
        characterMap.put(full_id_btn_m, 'm');
	}
}
