/*
 * Builds a white, portrait-proportioned panel for entering a six-digit PIN. From top to bottom it
 * holds a title row with close and lock icons, six one-character password boxes framed by blue
 * lines, a text button labeled as a forgotten-password link, and a two-row, six-column keypad.
 * getNumLayout does all the assembly and calls the small factory methods below for the repeated
 * container, line and button styles. Every size is a fraction of the screen's shorter side
 * (dlgWidth) or longer side (dlgHeight), so the panel keeps the same proportions in either
 * orientation. Interactive views get IDs from KeyBoardConsts, and no references to them are kept,
 * so those IDs are how parts of the returned tree can be found afterwards.
 */
package cn.org.bjca.cossmobile.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds only static factory methods and no state, so every call builds a fresh, independent view
 * tree.
 */
public class LayoutUtil {

    /**
     * Returns the root of the whole panel, a vertical LinearLayout whose children are, top to
     * bottom, a thin spacer, the title row, the input area and the keypad. The lint suppression
     * covers View.setBackground, which is flagged on older API levels. The three icons are read
     * from assets on every call, and an IOException from opening one is caught, so the method
     * still returns a layout.
     */
    @SuppressLint("NewApi")
    public static LinearLayout getNumLayout(Context context){
        LinearLayout mainLayout = new LinearLayout(context);
        WindowManager wm =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = wm.getDefaultDisplay().getHeight();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int dlgHeight;
        int dlgWidth;
        // Orders the two screen sides so dlgWidth is the shorter and dlgHeight the longer. For
        // example, 1920x1080 in landscape and 1080x1920 in portrait both give dlgWidth 1080 and
        // dlgHeight 1920, and every later size derives from these two.
        if (screenHeight > screenWidth){
            dlgWidth = screenWidth;
            dlgHeight = screenHeight;
        }else{
            dlgWidth = screenHeight;
            dlgHeight = screenWidth;
        }
        // The root asks for the full normalized size. At 1080x1920 its children take 19 + 115 +
        // 364 + 345 = 843 px of height, and CENTER gravity places that block in the middle.
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(dlgWidth,dlgHeight);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setVisibility(View.VISIBLE);
//        title--------------------------------//----------------------------------------
        LinearLayout titleSpaceLayout=new LinearLayout(context);
        titleSpaceLayout.setBackgroundColor(Color.WHITE);
        // A blank white strip 1% of dlgHeight tall (19 px at 1920) pushes the title row down from
        // the top edge.
        LinearLayout.LayoutParams titleSpaceLayoutParams = new LinearLayout.LayoutParams(dlgWidth, (int) (dlgHeight*0.01));
        mainLayout.addView(titleSpaceLayout,titleSpaceLayoutParams);

        LinearLayout titleLayout=new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setBackgroundColor(Color.WHITE);
        //        btnTitleBackArea
            LinearLayout btnTitleBackArea=getKeyArea(context);
            btnTitleBackArea.setId(KeyBoardConsts.kb_id_area_back);
            btnTitleBackArea.setGravity(Gravity.END);
            Button btnTitleBack=new Button(context);
            btnTitleBack.setId(KeyBoardConsts.kb_id_btn_back);
            // This flat color does not last: setBackground below replaces it with the loaded close
            // icon.
            btnTitleBack.setBackgroundColor(0xFFF2F2F2);
            btnTitleBack.setGravity(Gravity.END);

            // The asset stream is opened, decoded into a Drawable and closed right away. ims
            // starts as null, so when open throws, the null check skips the close step below.
            InputStream ims =null;
            AssetManager assetManager = context.getAssets();
            try{
                ims = assetManager.open("coss/icons/btn_close.png");
            }catch(IOException e){
                e.printStackTrace();
            }
            Drawable drawable = Drawable.createFromStream(ims, null);
            try{
                if(ims != null) ims.close();
            }catch(IOException e){
                e.printStackTrace();
            }
            btnTitleBack.setBackground(drawable);
            LinearLayout.LayoutParams btnTitleBackParams = new LinearLayout.LayoutParams((int)(dlgHeight*0.03),(int)(dlgHeight*0.03));
        btnTitleBackArea.addView(btnTitleBack,btnTitleBackParams);

            LinearLayout.LayoutParams btnTitleBackAreaParams = new LinearLayout.LayoutParams((int)(dlgHeight*0.06), (int)(dlgHeight*0.06));
        titleLayout.addView(btnTitleBackArea,btnTitleBackAreaParams);

//        LockArea---------------------------------------------
            LinearLayout LockArea = getKeyArea(context);
            LockArea.setGravity((Gravity.END));
            LockArea.setBackgroundColor(Color.WHITE);
            TextView txvLock=new TextView(context);
            try{
                ims =  assetManager.open("coss/icons/lock_icon.png");
            }catch(Exception e){
                e.printStackTrace();
                // Resetting ims matters here, because the variable still holds the close-icon
                // stream, already closed above. Without this, a failed open would pass that stale
                // stream to createFromStream and close it a second time.
                ims = null;
            }
            Drawable lock_drawable = Drawable.createFromStream(ims, null);
            try{
                if(ims != null) ims.close();
            }catch(IOException e){
                e.printStackTrace();
            }
            txvLock.setGravity((Gravity.END));
            txvLock.setBackground(lock_drawable);
            txvLock.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams txvLockParams = new LinearLayout.LayoutParams((int)(dlgHeight*0.035), (int)(dlgHeight*0.035));
        LockArea.addView(txvLock,txvLockParams);

            LinearLayout.LayoutParams LockAreaParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.25), (int)(dlgHeight*0.06));
        titleLayout.addView(LockArea, LockAreaParams);

//        txvTitle--------------------------------//----------------------------------------
        TextView txvTitle = new TextView(context);
        // The title takes 70% of dlgWidth and the row's full height. Its text is a fixed Chinese
        // heading whose two leading spaces act as padding after the lock icon.
        txvTitle.setId(KeyBoardConsts.kb_id_title);
        txvTitle.setBackgroundColor(Color.WHITE);
        txvTitle.setGravity((Gravity.START));
        txvTitle.setTextColor(0xFF999999);
        txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txvTitle.setText("  协同签名系统数字证书认证");
        txvTitle.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams txvTitleParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.7),(int) (dlgHeight*0.06));
        titleLayout.addView(txvTitle,txvTitleParams);

        // The title row height, 6% of dlgHeight, matches the close and lock areas so all three
        // line up vertically.
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(dlgWidth,(int)(dlgHeight*0.06));
        mainLayout.addView(titleLayout,titleLayoutParams);
//        input area--------------------------------//================================
        LinearLayout inputAreaLayout=new LinearLayout(context);
        inputAreaLayout.setBackgroundColor(Color.WHITE);
        inputAreaLayout.setGravity(Gravity.CENTER);
        inputAreaLayout.setOrientation(LinearLayout.VERTICAL);
           // Horizontal blue line above the PIN boxes, 2 px thick. Its width,
           // (int)(dlgWidth*0.72)+12, is the six boxes' share (6 x 0.12 = 0.72) plus room for the
           // vertical dividers, which gives 789 px at 1080 wide.
           LinearLayout.LayoutParams topLineParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.72)+12,2);
        inputAreaLayout.addView(getBlueLine(context),topLineParams);

        // The six boxes alternate with seven 2-px blue dividers, with a divider both first and
        // last. Together with the top and bottom lines, this puts each digit in a closed blue
        // cell.
        LinearLayout editsArea = new LinearLayout(context);
        editsArea.setBackgroundColor(Color.WHITE);
        editsArea.setGravity(Gravity.CENTER);
        editsArea.setOrientation(LinearLayout.HORIZONTAL);
               // Dividers are as tall as a box, 12% of dlgWidth, and the box is as wide as it is
               // tall, so each cell is square (129 px at 1080).
               LinearLayout.LayoutParams firstDividerParams = new LinearLayout.LayoutParams(2,  (int)(dlgWidth*0.12));
               editsArea.addView(getBlueLine(context),firstDividerParams);
               // Each box shows at most one character: the LengthFilter rejects anything past the
               // first, and setMaxEms(1) keeps the view one character wide. Because it is not
               // focusable, a touch never gives the box input focus.
               EditText edtFirst=new EditText(context);
               edtFirst.setId(KeyBoardConsts.kb_id_edt_first);
               edtFirst.setBackgroundColor(Color.WHITE);
               edtFirst.setGravity(Gravity.CENTER);
               edtFirst.setScrollX(5);
               edtFirst.setScrollY(5);
               edtFirst.setSingleLine();
               edtFirst.setMaxEms(1);
               edtFirst.setFilters(new InputFilter[]{
                       new InputFilter.LengthFilter(1)
               });
               edtFirst.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
               edtFirst.setFocusable(false);
               edtFirst.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
               edtFirst.setTextColor(0xFF333333);
               LinearLayout.LayoutParams edtFirstParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.12), (int)(dlgWidth*0.12));
        editsArea.addView(edtFirst,edtFirstParams);

               LinearLayout.LayoutParams secondDividerParams = new LinearLayout.LayoutParams(2,  (int)(dlgWidth*0.12));
        editsArea.addView(getBlueLine(context),secondDividerParams);
                // The second box has exactly the first box's settings and differs only in its ID.
                // Any style change must be repeated in all six blocks.
                EditText edtSecond=new EditText(context);
                edtSecond.setId(KeyBoardConsts.kb_id_edt_second);
                edtSecond.setBackgroundColor(Color.WHITE);
                edtSecond.setGravity(Gravity.CENTER);
                edtSecond.setScrollX(5);
                edtSecond.setScrollY(5);
                edtSecond.setSingleLine();
                edtSecond.setMaxEms(1);
                edtSecond.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(1)
                });
                edtSecond.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                edtSecond.setFocusable(false);
                edtSecond.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                edtSecond.setTextColor(0xFF333333);
                LinearLayout.LayoutParams edtSecondParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.12), (int)(dlgWidth*0.12));
        editsArea.addView(edtSecond,edtSecondParams);

                LinearLayout.LayoutParams thirdDividerParams = new LinearLayout.LayoutParams(2,  (int)(dlgWidth*0.12));
        editsArea.addView(getBlueLine(context),thirdDividerParams);
                  // Third box, same settings again; only the ID constant separates these blocks.
                  EditText edtThird=new EditText(context);
                  edtThird.setId(KeyBoardConsts.kb_id_edt_third);
                  edtThird.setBackgroundColor(Color.WHITE);
                  edtThird.setGravity(Gravity.CENTER);
                  edtThird.setScrollX(5);
                  edtThird.setScrollY(5);
                  edtThird.setSingleLine();
                  edtThird.setMaxEms(1);
                  edtThird.setFilters(new InputFilter[]{
                          new InputFilter.LengthFilter(1)
                  });
                  edtThird.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                  edtThird.setFocusable(false);
                  edtThird.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                  edtThird.setTextColor(0xFF333333);
                  LinearLayout.LayoutParams edtThirdParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.12), (int)(dlgWidth*0.12));
        editsArea.addView(edtThird,edtThirdParams);

                LinearLayout.LayoutParams fourthDividerParams = new LinearLayout.LayoutParams(2,  (int)(dlgWidth*0.12));
        editsArea.addView(getBlueLine(context),fourthDividerParams);
                  // Fourth box. Its ID constant keeps the spelling used in KeyBoardConsts, so a
                  // rename must change both places.
                  EditText edtForth=new EditText(context);
                  edtForth.setId(KeyBoardConsts.kb_id_edt_forth);
                  edtForth.setBackgroundColor(Color.WHITE);
                  edtForth.setGravity(Gravity.CENTER);
                  edtForth.setScrollX(5);
                  edtForth.setScrollY(5);
                  edtForth.setSingleLine();
                  edtForth.setMaxEms(1);
                  edtForth.setFilters(new InputFilter[]{
                          new InputFilter.LengthFilter(1)
                  });
                  edtForth.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                  edtForth.setFocusable(false);
                  edtForth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                  edtForth.setTextColor(0xFF333333);
                  LinearLayout.LayoutParams edtForthParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.12), (int)(dlgWidth*0.12));
        editsArea.addView(edtForth,edtForthParams);

                LinearLayout.LayoutParams fifthDividerParams = new LinearLayout.LayoutParams(2,  (int)(dlgWidth*0.12));
        editsArea.addView(getBlueLine(context),fifthDividerParams);
                  // Fifth box, built the same way as the others.
                  EditText edtFifth=new EditText(context);
                  edtFifth.setId(KeyBoardConsts.kb_id_edt_fifth);
                  edtFifth.setBackgroundColor(Color.WHITE);
                  edtFifth.setGravity(Gravity.CENTER);
                  edtFifth.setScrollX(5);
                  edtFifth.setScrollY(5);
                  edtFifth.setSingleLine();
                  edtFifth.setMaxEms(1);
                  edtFifth.setFilters(new InputFilter[]{
                          new InputFilter.LengthFilter(1)
                  });
                  edtFifth.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                  edtFifth.setFocusable(false);
                  edtFifth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                  edtFifth.setTextColor(0xFF333333);
                  LinearLayout.LayoutParams edtFifthParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.12), (int)(dlgWidth*0.12));
        editsArea.addView(edtFifth,edtFifthParams);

                LinearLayout.LayoutParams sixthDividerParams = new LinearLayout.LayoutParams(2,  (int)(dlgWidth*0.12));
        editsArea.addView(getBlueLine(context),sixthDividerParams);
                  // Sixth and last box. Like the others, its ID is the only handle to it once the
                  // method returns.
                  EditText edtSixth=new EditText(context);
                  edtSixth.setId(KeyBoardConsts.kb_id_edt_sixth);
                  edtSixth.setBackgroundColor(Color.WHITE);
                  edtSixth.setGravity(Gravity.CENTER);
                  edtSixth.setScrollX(5);
                  edtSixth.setScrollY(5);
                  edtSixth.setSingleLine();
                  edtSixth.setMaxEms(1);
                  edtSixth.setFilters(new InputFilter[]{
                          new InputFilter.LengthFilter(1)
                  });
                  edtSixth.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                  edtSixth.setFocusable(false);
                  edtSixth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                  edtSixth.setTextColor(0xFF333333);
                  LinearLayout.LayoutParams edtSixthParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.12), (int)(dlgWidth*0.12));
        editsArea.addView(edtSixth,edtSixthParams);

                      // Closing divider after the sixth box. At 1080 wide, the row holds 6 x 129 +
                      // 7 x 2 = 788 px of children in its 789 px width.
                      LinearLayout.LayoutParams seventhDividerParams = new LinearLayout.LayoutParams(2,  (int)(dlgWidth*0.12));
        editsArea.addView(getBlueLine(context),seventhDividerParams);
        LinearLayout.LayoutParams editsAreaParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.72)+12, (int)(dlgWidth*0.12));
        inputAreaLayout.addView(editsArea,editsAreaParams);

        // The bottom line mirrors the top one at the same width, so the cell grid is closed at the
        // bottom.
        LinearLayout.LayoutParams bottomLineParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.72)+12,2);
        inputAreaLayout.addView(getBlueLine(context),bottomLineParams);

            // Right-aligned row holding a text button labeled as a forgotten-password link. Both
            // the row and the button are 82% of dlgWidth by 9% of dlgHeight (885 x 172 at
            // 1080x1920), wider than the 789-px box grid. END gravity puts the label at the
            // trailing side.
            LinearLayout pwdBackLayout = new LinearLayout(context);
            pwdBackLayout.setBackgroundColor(Color.WHITE);
            pwdBackLayout.setGravity(Gravity.END);
            pwdBackLayout.setOrientation(LinearLayout.HORIZONTAL);
                 Button pwdBack= getButton(context,KeyBoardConsts.kb_id_btn_pwd);
                 pwdBack.setBackgroundColor(Color.WHITE);
                 pwdBack.setGravity(Gravity.END);
                 pwdBack.setText("忘记口令?");
                 pwdBack.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                 pwdBack.setTextColor(0xFF0073C8);
                 LinearLayout.LayoutParams pwdBackParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.82),  (int)(dlgHeight*0.09));
            pwdBackLayout.addView(pwdBack,pwdBackParams);
        LinearLayout.LayoutParams pwdBackLayoutParams = new LinearLayout.LayoutParams((int)(dlgWidth*0.82),  (int)(dlgHeight*0.09));
        inputAreaLayout.addView(pwdBackLayout,pwdBackLayoutParams);
        // The input area is 19% of dlgHeight (364 px) and holds 2 + 129 + 2 + 172 = 305 px of
        // children, which its CENTER gravity centers vertically.
        LinearLayout.LayoutParams inputAreaLayoutParams = new LinearLayout.LayoutParams(dlgWidth,(int)(dlgHeight*0.19));
        mainLayout.addView(inputAreaLayout, inputAreaLayoutParams);

        // BottomLayout only wraps the keypad and takes the same 18% of dlgHeight.
        LinearLayout BottomLayout=new LinearLayout(context);
        BottomLayout.setBackgroundColor(Color.WHITE);
        BottomLayout.setGravity(Gravity.CENTER);
        BottomLayout.setOrientation(LinearLayout.HORIZONTAL);
//        num keys area===================================Area===========================================
        LinearLayout numBoardLayout = getKeyArea(context);
        numBoardLayout.setId(KeyBoardConsts.kb_id_area_number);
        numBoardLayout.setOrientation(LinearLayout.VERTICAL);

                // The first row holds digits 1 to 6 in the lighter key style. The explicit
                // HORIZONTAL repeats getKeyArea's default.
                LinearLayout firstRowKeyLayout = getKeyArea(context);
                firstRowKeyLayout.setOrientation(LinearLayout.HORIZONTAL);
                        Button BTN_1= getFirstRowButton(context,KeyBoardConsts.kb_id_first_btn);
                        BTN_1.setText("1");
                        // Each key is 9% of dlgHeight tall (172 px at 1920), so the two rows of
                        // 172 px sit inside the 345-px keypad.
                        LinearLayout.LayoutParams BTN_1Params = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                firstRowKeyLayout.addView(BTN_1,BTN_1Params);

                        Button BTN_2= getFirstRowButton(context,KeyBoardConsts.kb_id_second_btn);
                        BTN_2.setText("2");
                        LinearLayout.LayoutParams BTN_2Params = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                firstRowKeyLayout.addView(BTN_2,BTN_2Params);

                        Button BTN_3= getFirstRowButton(context,KeyBoardConsts.kb_id_third_btn);
                        BTN_3.setText("3");
                        LinearLayout.LayoutParams BTN_3Params = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                firstRowKeyLayout.addView(BTN_3,BTN_3Params);

                        Button BTN_4= getFirstRowButton(context,KeyBoardConsts.kb_id_forth_btn);
                        BTN_4.setText("4");
                        LinearLayout.LayoutParams BTN_4Params = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                firstRowKeyLayout.addView(BTN_4,BTN_4Params);

                        Button BTN_5= getFirstRowButton(context,KeyBoardConsts.kb_id_fifth_btn);
                        BTN_5.setText("5");
                        LinearLayout.LayoutParams BTN_5Params = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                firstRowKeyLayout.addView(BTN_5,BTN_5Params);

                        Button BTN_6= getFirstRowButton(context,KeyBoardConsts.kb_id_sixth_btn);
                        BTN_6.setText("6");
                        LinearLayout.LayoutParams BTN_6Params = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                firstRowKeyLayout.addView(BTN_6,BTN_6Params);

                LinearLayout.LayoutParams firstRowKeyLayoutsParams = new LinearLayout.LayoutParams(dlgWidth, (int)(dlgHeight*0.09));
        numBoardLayout.addView(firstRowKeyLayout,firstRowKeyLayoutsParams);

                // The second row keeps getKeyArea's HORIZONTAL orientation, so it needs no
                // setOrientation call. It holds the confirm key, digits 7, 8, 9 and 0, and the
                // delete cell: six cells, matching the first row.
                LinearLayout secondRowKeyLayout = getKeyArea(context);
                        // The confirm key has an empty label, so only its second-row background
                        // and its ID set it apart.
                        Button confirm= getSecondRowButton(context,KeyBoardConsts.kb_id_btn_confirm);
                        confirm.setText("");
                        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                secondRowKeyLayout.addView(confirm,confirmParams);

                        Button BTN_7= getSecondRowButton(context,KeyBoardConsts.kb_id_seventh_btn);
                        BTN_7.setText("7");
                        LinearLayout.LayoutParams BTN_7Params = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                secondRowKeyLayout.addView(BTN_7,BTN_7Params);

                        Button BTN_8= getSecondRowButton(context,KeyBoardConsts.kb_id_eighth_btn);
                        BTN_8.setText("8");
                        LinearLayout.LayoutParams BTN_8Params = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                secondRowKeyLayout.addView(BTN_8,BTN_8Params);

                        Button BTN_9= getSecondRowButton(context,KeyBoardConsts.kb_id_ninth_btn);
                        BTN_9.setText("9");
                        LinearLayout.LayoutParams BTN_9Params = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                secondRowKeyLayout.addView(BTN_9,BTN_9Params);

                        Button BTN_0= getSecondRowButton(context,KeyBoardConsts.kb_id_zeroth_btn);
                        BTN_0.setText("0");
                        LinearLayout.LayoutParams BTN_0Params = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                secondRowKeyLayout.addView(BTN_0,BTN_0Params);

                                // The delete cell is a container painted the same EAEAEA as the
                                // second-row buttons, so it blends with them. The button inside is
                                // half the cell in each direction (90 x 86 px at 1080x1920), and
                                // the container's CENTER gravity from getKeyArea centers it.
                                LinearLayout btnDeleteArea =  getKeyArea(context);
                                btnDeleteArea.setId(KeyBoardConsts.kb_id_area_del);
                                btnDeleteArea.setBackgroundColor(0xFFEAEAEA);
                                        Button btnDelete= getSecondRowButton(context,KeyBoardConsts.kb_id_btn_del);
                                        btnDelete.setGravity(Gravity.NO_GRAVITY);
                                        // The delete icon follows the same open, decode and close
                                        // pattern but uses its own stream variable, so a failure
                                        // here cannot pick up either earlier stream. An
                                        // IOException from open is dropped without printing a
                                        // trace.
                                        InputStream delete_ims =null;
                                        try{
                                            delete_ims =
                                                    assetManager.open("coss/icons/btn_delete.png");
                                        }catch(IOException e){
                                            delete_ims = null;
                                        }
                                        Drawable delete_drawable = Drawable.createFromStream(
                                                delete_ims, null);
                                        try{
                                            if(delete_ims != null) delete_ims.close();
                                        }catch(IOException e){
                                            e.printStackTrace();
                                        }
                                        btnDelete.setBackground(delete_drawable);
                                        LinearLayout.LayoutParams btnDeleteParams = new LinearLayout.LayoutParams(dlgWidth/12, (int)(dlgHeight*0.045));
                        btnDeleteArea.addView(btnDelete,btnDeleteParams);
                        LinearLayout.LayoutParams btnDeleteAreaParams = new LinearLayout.LayoutParams(dlgWidth/6, (int)(dlgHeight*0.09));
                secondRowKeyLayout.addView(btnDeleteArea,btnDeleteAreaParams);

        LinearLayout.LayoutParams secondRowKeyLayoutsParams = new LinearLayout.LayoutParams(dlgWidth, (int)(dlgHeight*0.09));
        numBoardLayout.addView(secondRowKeyLayout,secondRowKeyLayoutsParams);

        // The keypad and its wrapper both take dlgWidth by 18% of dlgHeight, the last block of the
        // 843-px stack computed above.
        LinearLayout.LayoutParams numBoardLayoutParams = new LinearLayout.LayoutParams(dlgWidth,(int)(dlgHeight*0.18));
        BottomLayout.addView(numBoardLayout, numBoardLayoutParams);

        LinearLayout.LayoutParams BottomLayoutParams = new LinearLayout.LayoutParams(dlgWidth,(int)(dlgHeight*0.18));
        mainLayout.addView(BottomLayout, BottomLayoutParams);
        // Nothing here attaches the tree to a window or parent; the caller receives the detached
        // root and decides where to add it.
        return mainLayout;
    }

    /**
     * Base container for the close area, the lock area, the keypad and both key rows: white,
     * centered and horizontal. Callers override the color, gravity or orientation where they
     * differ, so changing a default here changes every such container that does not override it.
     */
    public static LinearLayout getKeyArea(Context context) {

        LinearLayout keyLayout = new LinearLayout(context);
        keyLayout.setBackgroundColor(Color.WHITE);
        keyLayout.setGravity(Gravity.CENTER);
        keyLayout.setOrientation(LinearLayout.HORIZONTAL);
        return keyLayout;

    }

    /**
     * A plain TextView with a solid blue fill and no text, used as a line. Its thickness and
     * length come only from the LayoutParams the caller attaches, which in getNumLayout are 2 px
     * across.
     */
    public static TextView getBlueLine(Context context) {

        TextView txvLine =new TextView(context);
        txvLine.setBackgroundColor(0xFF0073C8);
        return txvLine;
    }

    /**
     * White button with blue 20 sp text, used for the forgotten-password link. The ID is set
     * before return, so the view can be found by it once it is in a tree.
     */
    public static Button getButton(Context context,int id){

        Button Btn= new Button(context);
        Btn.setId(id);
        Btn.setBackgroundColor(0xFFFFFFFF);
        Btn.setGravity(Gravity.CENTER);
        Btn.setTextColor(0xFF0073C8);
        Btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        Btn.setVisibility(View.VISIBLE);
        return Btn;
    }

    /**
     * Style for the first keypad row: a light gray F5F5F5 fill and gray 20 sp text. It differs
     * from getSecondRowButton only in the fill, which gives the two rows their contrast.
     */
    public static Button getFirstRowButton(Context context,int id){

        Button Btn= new Button(context);
        Btn.setId(id);
        Btn.setBackgroundColor(0xFFF5F5F5);
        Btn.setGravity(Gravity.CENTER);
        Btn.setTextColor(0xFF999999);
        Btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        Btn.setVisibility(View.VISIBLE);
        return Btn;
    }

    /**
     * Style for the second row and the delete button: the darker EAEAEA fill. It matches the
     * delete cell's container, so the icon appears to sit on one continuous key.
     */
    public static Button getSecondRowButton(Context context,int id){

        Button Btn= new Button(context);
        Btn.setId(id);
        Btn.setBackgroundColor(0xFFEAEAEA);
        Btn.setGravity(Gravity.CENTER);
        Btn.setTextColor(0xFF999999);
        Btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        Btn.setVisibility(View.VISIBLE);
        return Btn;
    }



}
