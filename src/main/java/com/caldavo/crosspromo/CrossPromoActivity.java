/*
 * Shows a landscape cross-promotion screen with a grid of game icons and titles, a row of banners,
 * the host app's icon and name, and a start button that closes the screen. Game ids, banner ids
 * and titles arrive as strings in static fields through nativeInputInfo. onCreate parses them into
 * id lists, builds one ImageButton per entry with a looping loading animation, and sizes
 * everything from the display metrics. A Monitor thread then polls native getters for each game's
 * record, stores it in models, and posts the slot index to a UI-thread Handler that swaps in the
 * image files. initCrossPromo must run first, because onCreate and every static helper read the
 * Context it stores.
 */
package com.caldavo.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.util.NativeHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Instance fields hold the widgets and sizes built for one screen. Static fields carry data that
 * the host-facing static methods set before the activity exists, and that onCreate later reads;
 * the static views are reassigned each time initObjects runs.
 */
public class CrossPromoActivity extends Activity {

    /**
     * Reused for every button in createList, so after that method it refers only to the last
     * background started.
     */
    AnimationDrawable animation;

    Button startGame;
    /**
     * Parallel to ButtonRow: index i here, in ButtonRow, in models and in gameListArray all mean
     * the same game.
     */
    TextView[] titleRow;
    /**
     * ButtonRow has one button per game and ButtonRowBanners one per banner entry; their view ids
     * (i for icons, numGames + i for banners) are what onClick decodes.
     */
    ImageButton[] ButtonRowBanners,ButtonRow;
    static ImageView rightGradient,selectedGameImage;
    TableRow row_1_Ico,row_1_Title,row_2_Ico,row_2_Title,bannerIco;
    TableRow row_3_Ico,row_3_Title;
    TableLayout gameTable,bannerTable;
    static TextView AppName;
    static TextView noInternetText;

    static{
        // Load native library.
        // It contains all JNI related methods (functions).
        System.loadLibrary("NativeLibAndroid");
    }

    /**
     * listRows is fixed at 2 by initObjects and is the divisor createList uses for rowWidth.
     */
    int listRows,rowWidth;
    // geometric of game and banner icons
    int row_ico_height,row_ico_width,row_title_height,row_title_width,row_banner_width,row_banner_height;
    /**
     * Title text size in sp, set by setScaleGameIco.
     */
    int textSize;
    /**
     * Set by setScaleGameIco on large displays that are not much wider than tall; createList then
     * spreads icons over three table lines instead of two.
     */
    boolean third_line;

    int numGames;
    public int getNumGames() {
        return numGames;
    }
    public void setNumGames(int numGames) {
        this.numGames = numGames;
    }
    int numBanners;
    public int getNumBanners() {
        return numBanners;
    }
    public void setNumBanners(int numBanners) {
        this.numBanners = numBanners;
    }
    /**
     * One slot per game in gameListArray order. It starts as placeholders from initArrayBuffer, is
     * written by the Monitor thread through addModels, and is read on the UI thread by
     * updateModelsImage and onClick.
     */
    ArrayList<Model> models;
    /**
     * Titles split from titlesList and indexed like gameListArray; handlerTitle copies entry j
     * into titleRow[j].
     */
    String[] tempTitle;
    /**
     * Game ids parsed from gameList; a game's position in this list is its slot everywhere else.
     */
    ArrayList<Integer> gameListArray=new ArrayList<Integer>();
    /**
     * Banner ids parsed from bannerList; a banner's position picks its ButtonRowBanners entry, and
     * its id is a game id.
     */
    ArrayList<Integer> bannerListArray=new ArrayList<Integer>();
    

    Handler handler;
    Handler handlerTitle;

    /**
     * Context passed by the host to initCrossPromo; onCreate and every static helper read it, so
     * it must be set before this activity starts.
     */
    private static Context mainInstance;

    /**
     * Holds what getAdvertiseID's thread obtains; it stays "-1" until that thread finishes and can
     * become null or a fixed message string (see getIDFA).
     */
    static String deviceIDGlobal = "-1";
    
    /**
     * Raw strings set by nativeInputInfo, for example bannerList "[4,9]"; getAmountObjects and
     * getAmountBanners parse the id lists and parseTitles splits the comma-separated titles.
     */
    static String bannerList = "";
    static String gameList = "";
    static String titlesList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // apply the app theme unless started in dialog mode
        if (!getIntent().hasExtra("dialog_mode")) {
            // Set after super.onCreate but before setContentView so the layout inflates with it;
            // with the dialog_mode extra the activity keeps its declared theme.
            super.setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.crosspromo_activity_main);

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Lets the main thread do disk and network work without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // receives updates from the Monitor thread and the title parser on the UI thread
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is a models and ButtonRow index posted by Monitor; this Handler was
                // created on the main thread, so updateModelsImage touches the views there.
                int w = msg.what;
                updateModelsImage(w);
            }
        };
        handlerTitle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is the title index j posted by parseTitles.
                int w = msg.what;
                titleRow[w].setText(tempTitle[w]);
            }
        };

        // Runs before the lists are parsed; updateAmountObjects reads whatever the static strings
        // hold once it returns.
        nativeUpdateInfo();
        setNumGames(0);
        setNumBanners(0);
        // initView order matters: counts must exist before initObjects sizes the arrays, sizes
        // before createList lays out rows, and ButtonRow must be filled before Monitor starts
        // posting indexes to handler.
        Creator GamesList = new Creator();
        GamesList.initView();
        // Both read mainInstance and static views that initObjects has just assigned, so they must
        // follow initView; they show the host package's icon and label.
        getAppIco();
        getAppName(mainInstance, getAppPackageName());
    }

    void initObjects(){

        LinearLayout listBar=findViewById(R.id.BannerList);
        listBar.setGravity(Gravity.CENTER);

        noInternetText = findViewById(R.id.TextView);
        listRows = 2;
        rowWidth = 0;
        third_line = false;

        startGame = findViewById(R.id.StartGameBtn);
        AppName = findViewById(R.id.GameName);
        gameTable = findViewById(R.id.TableGamesList);
        bannerTable = findViewById(R.id.TableBannerList);

        //Icons images & text
        selectedGameImage = findViewById(R.id.SelectedGame);

        // Count set by updateAmountObjects, which ran first; ButtonRow and titleRow are sized from
        // it.
        int icons = getNumGames();

        //Banner images (parses the banner list again)
        int banners = getAmountBanners();

        ButtonRow = new ImageButton[icons];
        ButtonRowBanners = new ImageButton[banners];

        titleRow = new TextView[icons];
        for (int i = 0; i < icons; i++) {
            ButtonRow[i] = new ImageButton(this);
            titleRow[i] = new TextView(this);
        } //end for

        // Banner buttons are only created here; createList gives them layout, ids and listeners.
        for (int i = 0; i < banners; i++)
            ButtonRowBanners[i] =new ImageButton(this);

        //remove 'no internet'
        if(icons>0)
            noInternetText.setVisibility(View.INVISIBLE);
    }

    /**
     * densityDpi / 160 is the pixels-per-dp factor, e.g. 320 dpi gives 2, so 10 dp becomes 20 px;
     * PixeltoDP divides by the same factor.
     */
    float DPtoPixel(float dp){
        DisplayMetrics metrics = new DisplayMetrics();
        CrossPromoActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return dp * (metrics.densityDpi / 160f);
    }
    float PixeltoDP(float px){
        DisplayMetrics metrics = new DisplayMetrics();
        CrossPromoActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return px / (metrics.densityDpi / 160f);
    }

    boolean isNeedThirdLine(){
        return third_line;
    }

    void setBottomPanelScale(float realW,float realH,float dpi){
        //bottom panel images
        RelativeLayout itemBP = findViewById(R.id.BottomPanel);
        //present scale
        float scale_build = realW / itemBP.getLayoutParams().width;
        // Scales uniformly so the declared layout width matches the screen width, e.g. 800 px
        // declared on a 1600 px screen gives 2.
        itemBP.setScaleX(scale_build);
        itemBP.setScaleY(scale_build);
        //grow by height
        float icon_height = itemBP.getLayoutParams().height;
        icon_height *= scale_build;
        icon_height = icon_height - itemBP.getLayoutParams().height;
        icon_height  /= 2;
        // Scaling happens around the pivot, so half the height gain is subtracted: 100 px declared
        // grows to 200, a gain of 100, and Y becomes pivotY minus 50.
        float new_y = itemBP.getPivotY() - icon_height;
        itemBP.setY(new_y);
    }
    void setBannerScale(float realW,float realH, float dpi){
        RelativeLayout itemBB = findViewById(R.id.ScrollBannerParent);
        int bannerDivider = getNumBanners();
        // Avoids dividing by zero when no banners are listed; the single slot then spans the full
        // width.
        if (bannerDivider == 0)
            bannerDivider += 1;

        // Unlike the bottom panel, the layout params themselves are resized, e.g. declared 1000 px
        // wide on a 1920 px screen gives koef 1.92 for both width and height.
        float koef= realW / itemBB.getLayoutParams().width;
        itemBB.getLayoutParams().width = (int)(itemBB.getLayoutParams().width * koef);
        itemBB.getLayoutParams().height = (int)(itemBB.getLayoutParams().height * koef);

        float new_y = itemBB.getPivotY();
        itemBB.setY(new_y );

        // Banners share the screen width equally, e.g. 1920 px and 4 banners give 480 px each; the
        // height is the scaled bar height.
        row_banner_width = (int) realW / bannerDivider;
        row_banner_height = (int) itemBB.getLayoutParams().height;
    }
    void setScaleGameIco(float realW,float realH, float dpi){
        // scale items by display width (basic) and display height (additional)

        //ROUND display:
        double dimension = realW / realH;
        double roundIco = 1.7777778; // round icon constant
        // k is 1.05 when the ratio equals roundIco, e.g. 1920x1080. For a 4:3 screen (1.333) it is
        // 1.333 * (0.25 + 1.05) = 1.733, so screens that are less wide get a taller icon area.
        double k = Math.abs(roundIco / dimension) * (Math.abs(1 - dimension / roundIco) + 1 + 0.05);

        // ROUND algo: icons will be extraround if: display is big and wild
        double m = Math.round(dimension * 10);
        // m is the ratio in tenths and disp is round(13.33) = 13, so only ratios up to about 1.34
        // pass. display is the diagonal in inches using xdpi for both axes; a 4:3 screen over 6
        // inches divides k by 1.43 (1.733 to 1.212) and switches to three lines.
        double disp = Math.round(roundIco * 7.5f);
        double display = Math.sqrt(Math.pow(realW / dpi, 2) + Math.pow(realH / dpi, 2));

        if (m <= disp && display > 6) {
            k = k / 1.43;
            third_line = true;
        }

        RelativeLayout item = findViewById(R.id.ScrollParent);
        TableLayout tl = findViewById(R.id.TableGamesList);
        tl.setPadding(30,0,30,0);
        //
        double koef = realW / item.getLayoutParams().width;
        item.getLayoutParams().width = (int)(item.getLayoutParams().width * koef);
        double itemHeight = item.getLayoutParams().height * koef * k;
        item.getLayoutParams().height = (int) itemHeight;

        // Each of two lines gets half the height, split 68% icon and 32% title: 630 gives a half
        // of 315, square icons of 214 px and titles 100 px tall.
        double halfHeight = itemHeight / 2;
        row_ico_height = (int)(.68d * halfHeight);
        row_ico_width = row_ico_height;
        row_title_width = row_ico_width;

        row_title_height = (int)(halfHeight * .32d);

        // In three-line mode the area grows by 45% to hold the extra line while the icon and title
        // heights stay from the two-line split; icons get 26 px more width.
        if (isNeedThirdLine()) {
            item.getLayoutParams().height = (int)(item.getLayoutParams().height * 1.45);
            row_ico_width = row_ico_width + 26;
        }

        // E.g. koef 2 gives 20; koef 1 gives 8, which is raised to the floor of 12.
        textSize = (int) (koef * 12d) - 4;
        if (textSize < 12)
            textSize = 12;
    }

    void tryScaleObjects(){

        // Must run after initObjects and before createList, which reads the row sizes these
        // methods set; xdpi is passed as the dpi to all three.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        CrossPromoActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int realW = displayMetrics.widthPixels;
        int realH = displayMetrics.heightPixels;
        double dimension = (double) realW/realH;
        dimension = Math.round(dimension*10);

        //with an auto-scale to define big banners:
        setBottomPanelScale(realW, realH, displayMetrics.xdpi);
        //banner bar
        setBannerScale(realW, realH, displayMetrics.xdpi);
        //icons
        setScaleGameIco(realW, realH, displayMetrics.xdpi);
    }

    /**
     * Linear search over the first numBanners parsed ids; the -1 for an id with no banner makes
     * updateModelsImage skip the banner image.
     */
    int getBannerIndexByID(int bannerID) {
        int amount = getNumBanners();
        for (int j = 0; j < amount; j++) {
            if (bannerID == bannerListArray.get(j))
                return j;
        }
        return -1;
    }
   /**
    * Returns -1 for an index at or past the banner count.
    */
   int getBannerIDByIndex(int index) {
        if (index < getNumBanners())
            return bannerListArray.get(index);
        return -1;
    }
    /**
     * Maps a game id to its slot in gameListArray, models and ButtonRow; -1 if the id is not in
     * gameList.
     */
    int getModelIndexByID(int id) {
        int amount=getNumGames();

        for (int i = 0; i < amount; i++) {
            if (id==gameListArray.get(i)) {
                return i;
            }
        }
        return -1;
    }
    int getGameIDByIndex(int index) {
        if (index < getNumGames())
            return gameListArray.get(index);
        return -1;
    }

    /**
     * One placeholder per game with ID -1, so addModels can replace slots by position and
     * isModelDownloaded never matches an empty slot.
     */
    void initArrayBuffer(int banners){
        //create arraybuffer with names ready, no images yet
            models = new ArrayList<Model>(banners);
            // The banners argument only sets the initial capacity; the list gets exactly numGames
            // placeholders.
            for (int i = 0; i < getNumGames(); i++) {
                Model model = new Model(-1, "", "", "", "", "", "", "", "");
                models.add(model);
            }
    }
    /**
     * Drops '[' and newlines and ends a number at each ',' or ']', appending it to gameListArray:
     * "[3,7,12]" yields 3, 7 and 12 and returns 3. A space or an empty token such as "[]" reaches
     * Integer.parseInt, which throws NumberFormatException.
     */
    int getAmountObjects(){

        String temp2="";
        for (int i = 0; i < gameList.length(); i++) {

            if (gameList.charAt(i) != '[' && gameList.charAt(i) != '\n'){
                if(gameList.charAt(i)!=',' && gameList.charAt(i)!=']'){
                    temp2+=gameList.charAt(i);
                }
                else{
                    gameListArray.add(Integer.parseInt(temp2));
                    temp2="";
                }

            }
        }


        return gameListArray.size();
    }
     /**
      * Same parsing for bannerList into bannerListArray; each call appends, and the return value
      * is the list's total size.
      */
     int getAmountBanners(){

        String temp2="";
        for (int i = 0; i < bannerList.length(); i++) {

            if (bannerList.charAt(i) != '[' && bannerList.charAt(i) != '\n'){
                if(bannerList.charAt(i)!=',' && bannerList.charAt(i)!=']'){
                    temp2+=bannerList.charAt(i);
                }
                else{
                    bannerListArray.add(Integer.parseInt(temp2));
                    temp2="";
                }

            }
        }

        return bannerListArray.size();
    }
     String getGameTitles(){

        return titlesList;
    }


    /**
     * numGames must be set before initArrayBuffer, which creates one placeholder per game.
     */
    void updateAmountObjects() {
        setNumGames(getAmountObjects());
        int banners = getAmountBanners();
        setNumBanners(banners);
        initArrayBuffer(banners);

    }
    void updateGameTitles() {
        
        setGameTitles(getGameTitles());
    }
    void setGameTitles(String in){
        titlesList = in;
        parseTitles();
    }
    void parseTitles () {
        try {
            int size = getNumGames();

            tempTitle = new String[size];
            for (int i = 0; i < tempTitle.length; i++)
                tempTitle[i] = "";

            // Titles end at each comma: "Alpha,Beta," with two games fills tempTitle with Alpha
            // and Beta and posts 0 and 1. Text after the last comma is stored but never posted,
            // and the loop stops after size titles, so extra titles are ignored.
            int j = 0;
            for (int i=0; i < titlesList.length() && j < size; i++) {
                char temp = titlesList.charAt(i);
                if (temp == ',') {

                    // Posted rather than set directly because titleRow is only created later in
                    // initView; the message runs after onCreate returns.
                    handlerTitle.sendEmptyMessage(j);
                    j++;
                } else {
                    tempTitle[j] += String.valueOf(temp);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Called on Monitor's thread; Monitor uses it to skip records it has already stored, so each
     * game is counted once.
     */
    boolean isModelDownloaded(int id) {
        boolean downloaded = false;
        for (int i=0; i < getNumGames(); i++) {
            if (models.get(i).ID == id && models.get(i).ID!=-1)
                downloaded = true;
        }
        return downloaded;
    }

    void addModels(
            int id,
            String title,
            String uri_temp,            //1 filename for pic
            String urlStore_temp,       //1 store url
            String FileExtension_temp, //1 image type
            String uri_temp_banner,     //2 banner file name
            String FileExtension_temp_banner) { //2 banner image type

        // Images are looked up in the app's files directory, the same directory setDestinationPath
        // gives native code; e.g. name icon1 and type png give <filesDir>/icon1.png.
        String _uri_path = getFilesDir().getAbsolutePath();
        String _uri = _uri_path + "/" + uri_temp + "." + FileExtension_temp;
        String _uri_banner = _uri_path + "/" + uri_temp_banner + "." + FileExtension_temp_banner;

        // Replaces every slot whose listed id matches, so an id listed twice in gameList fills
        // both slots.
        for (int i=0; i< getNumGames(); i++) {
            if (id == gameListArray.get(i)){
                models.set(i,new Model(id,title,_uri,uri_temp,urlStore_temp,FileExtension_temp,uri_temp_banner,FileExtension_temp_banner,_uri_banner));
            }
       }
    }

    /**
     * Runs on the UI thread via handler. The index comes from getModelIndexByID, so it lies within
     * ButtonRow. Resetting the scale to 1.0 undoes the shrink applied while loading, and a game
     * that is also in the banner list gets its banner file too.
     */
    void updateModelsImage(int index) {

        Model at=models.get(index);
        int id=at.ID;

        String uri=at.uri;
        ButtonRow[index].setImageURI(Uri.parse(uri));
        ButtonRow[index].setBackgroundResource(R.drawable.back_alpha);
        ButtonRow[index].setScaleX(1.0f);
        ButtonRow[index].setScaleY(1.0f);

        Log.d("set: game image:",uri);

        int indexBanner=getBannerIndexByID(id);

        if(indexBanner>-1){

            String uri_banner=at.bannerUri;
            ButtonRowBanners[indexBanner].setImageURI(Uri.parse(uri_banner));
            ButtonRowBanners[indexBanner].setBackgroundResource(R.drawable.banner_back);
            ButtonRowBanners[indexBanner].setScaleX(1.0f);
            ButtonRowBanners[indexBanner].setScaleY(1.0f);
        }
    }
    
    void StartGame(){
        // Closing this activity returns to whatever started it.
        finish();
    }



    /**
     * Builds the screen and acts as the click listener for every icon, every banner and the start
     * button.
     */
    class Creator implements View.OnClickListener {

        public void initView() {
            // set List amount
            updateAmountObjects();

            // set Game Titles
            updateGameTitles();

            // initialize Controllers;
            initObjects();

            // UI scale if it is needed
            tryScaleObjects();

            // build UI List by itemID
            createList();

            //init download models with callback updateModels()
            Monitor fulfillContainerArray=new Monitor();
            fulfillContainerArray.start();

            startGame.setOnClickListener(this);
        }

        public void onClick(View w) {
            int game_length = getNumGames();
            int banner_length = getNumBanners();
            int gameIdButton = -2;
            int IndexModel = -1;

            // check if it is a game icon or banner button
            if (w.getId() >= 0 && w.getId() <= banner_length + game_length) {

                // Icon ids are 0..numGames-1 and banner ids follow them; e.g. with 6 games and 3
                // banners, id 7 is banner index 1, mapped through bannerListArray to a game id and
                // then to its models slot.
                if (w.getId() >= game_length) {
                  // this is banner press
                    int bannerIndexButton = w.getId() - game_length;
                    gameIdButton = getBannerIDByIndex(bannerIndexButton);
                }
                else {
                 // this is icon press
                    gameIdButton = getGameIDByIndex(w.getId());
                }

                IndexModel = getModelIndexByID(gameIdButton);
                String url = models.get(IndexModel).getUrlStore();
                // Until Monitor fills the slot, the url is the placeholder's empty string, so
                // nothing opens.
                if (!url.equals("")) {
                    Intent browse = new Intent( Intent.ACTION_VIEW ,    Uri.parse(url) );
                    startActivity( browse );
                }
            }
            //if its a START button
            else { // this is button press
                // Any id outside the icon and banner range, such as the start button's layout id,
                // finishes the activity.
                StartGame();
            }
        }
        public void createList() {
            // find the table rows used for the game icons and titles
            int size = getNumGames();

            int device_line = 2;
            if (isNeedThirdLine())
                device_line = 3;

            // rowWidth is numGames / listRows rounded up, e.g. 5 games over 2 give 3.
            if (getNumGames() % (listRows) == 0)
                rowWidth = getNumGames() / listRows;
            else {
                rowWidth = getNumGames() / listRows;
                rowWidth += 1;
            }

            //Create rows
            int noOfRow_counter = 1; // initially first row /
            // This pass only resolves the table rows that the second pass writes into; with fewer
            // games than lines, the rows left over are never looked up.
            for (int i = 0; i < size; i++) {
                //table cell

                if (noOfRow_counter == 1) {
                    row_1_Ico = findViewById(R.id.Line_1_Ico);
                    row_1_Ico.setGravity(Gravity.LEFT);

                    row_1_Title = findViewById(R.id.Line_1_Title);
                    row_1_Title.setGravity(Gravity.TOP);
                } else if (noOfRow_counter == 2) {
                    row_2_Ico = findViewById(R.id.Line_2_Ico);
                    row_2_Ico.setGravity(Gravity.LEFT);

                    row_2_Title = findViewById(R.id.Line_2_Title);
                    row_2_Title.setGravity(Gravity.TOP);
                } else if (noOfRow_counter == 3) {
                    row_3_Ico = findViewById(R.id.Line_3_Ico);
                    row_3_Ico.setGravity(Gravity.LEFT);

                    row_3_Title = findViewById(R.id.Line_3_Title);
                    row_3_Title.setGravity(Gravity.TOP);
                }

                // noOfRow_counter cycles 1..device_line, so game i goes to line (i mod
                // device_line) + 1: five games on two lines land on 1, 2, 1, 2, 1.
                if (noOfRow_counter == device_line)
                    noOfRow_counter = 0;

                noOfRow_counter += 1;
            } //end creating rows

            // create params from local var 'height' & 'width'
            TableRow.LayoutParams rowParamImage = new TableRow.LayoutParams();
            rowParamImage.width = row_ico_width;
            rowParamImage.height = row_ico_height;

            // create params from local var 'height' & 'width'
            TableRow.LayoutParams rowParamTitle = new TableRow.LayoutParams();
            rowParamTitle.width = row_title_width;
            rowParamTitle.height = row_title_height;

            TableLayout.LayoutParams param_main = new TableLayout.LayoutParams();
            gameTable.setLayoutParams(param_main);
            gameTable.setGravity(Gravity.TOP);
            // fill rows with icons
            noOfRow_counter = 1; // initially first row /
            for (int i = 0; i < size; i++) {
                ButtonRow[i].setLayoutParams(rowParamImage);
                // The view id is the game index, which onClick decodes.
                ButtonRow[i].setId(i);
                ButtonRow[i].setScaleType(ScaleType.FIT_CENTER);
                ButtonRow[i].setBackgroundResource(R.drawable.loading_animation);
                animation = (AnimationDrawable) ButtonRow[i].getBackground();
                animation.setOneShot(false);
                ButtonRow[i].setPadding(15, 8, 15, 0);
                animation.start();
                // Shrunk while the loading animation runs; updateModelsImage restores the scale to
                // 1.0.
                if (animation.isRunning()) {
                    ButtonRow[i].setScaleX(0.4f);
                    ButtonRow[i].setScaleY(0.4f);
                }
                //title cell
                titleRow[i].setLayoutParams(rowParamTitle);
                titleRow[i].setId(i);
                titleRow[i].setTextSize(textSize);
                titleRow[i].setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                titleRow[i].setPadding(7, 0, 7, 0);
                titleRow[i].setTypeface(null, Typeface.BOLD);
                titleRow[i].setSingleLine(false);
                titleRow[i].setEllipsize(TextUtils.TruncateAt.END);
                // Titles wrap to at most two lines and are ellipsized at the end.
                titleRow[i].setLines(2);
                ButtonRow[i].setOnClickListener(this);

                if (noOfRow_counter == 1) {
                    row_1_Ico.addView(ButtonRow[i]);
                    row_1_Title.addView(titleRow[i]);
                } else if (noOfRow_counter == 2) {
                    row_2_Ico.addView(ButtonRow[i]);
                    row_2_Title.addView(titleRow[i]);
                } else if (noOfRow_counter == 3) {
                    row_3_Ico.addView(ButtonRow[i]);
                    row_3_Title.addView(titleRow[i]);
                }

                if (noOfRow_counter == device_line)
                    noOfRow_counter = 0;

                noOfRow_counter += 1;

            }

            // all table m. params are defined here
            TableRow.LayoutParams rowParamBanner = new TableRow.LayoutParams();
            rowParamBanner.width = row_banner_width;
            rowParamBanner.height = row_banner_height;

            TableLayout.LayoutParams paramBannerMain = new TableLayout.LayoutParams();
            bannerTable.setLayoutParams(paramBannerMain);
            bannerTable.setGravity(Gravity.CENTER);

            //banners creator
            for (int i = 0; i < numBanners; i++) {

                ButtonRowBanners[i].setLayoutParams(rowParamBanner);
                // Banner ids start after the icon ids so onClick can tell the two apart.
                ButtonRowBanners[i].setId(i + size);
                ButtonRowBanners[i].setScaleType(ScaleType.FIT_CENTER);
                ButtonRowBanners[i].setPadding(0, 0, 0, 0);
                ButtonRowBanners[i].setBackgroundResource(R.drawable.loading_animation);
                animation = (AnimationDrawable) ButtonRowBanners[i].getBackground();
                animation.setOneShot(false);
                animation.start();

                //add on click
                ButtonRowBanners[i].setOnClickListener(this);

                // Shrinks the loading animation unevenly to fit the wide banner cell until
                // updateModelsImage resets the scale to 1.0.
                if (animation.isRunning()) {
                    ButtonRowBanners[i].setScaleX(0.15f);
                    ButtonRowBanners[i].setScaleY(0.35f);
                }

                // Every banner goes into the same BannerIco row, side by side at row_banner_width
                // each.
                bannerIco = findViewById(R.id.BannerIco);
                bannerIco.addView(ButtonRowBanners[i]);
            }
        }
    }
    /**
     * Runs on its own thread and polls the native getters until one new model per game has been
     * stored; with no games it ends at once. Records with id -1 or an id already stored are
     * skipped without counting.
     */
    class Monitor {

        /**
         * Created with the Monitor but not started until start() is called.
         */
        Thread thread= new Thread(new Runnable() {
            @Override
            public void run() {
                checkUnloadedModels();
            }
        });


        /**
         * Busy-polls without sleeping. On each pass the seven native getters are read in sequence
         * and treated as one record, and j rises only when a record is accepted.
         */
        void checkUnloadedModels(){

            int j=0;
            while(true){
                if(getNumGames()!=0 && j<getNumGames()){
                   int id=nativeGetModelID();
                   String title=nativeGetModelTitle();
                   String uri=nativeGetModelFileName();
                   String store=nativeGetUrlStore();
                   String type=nativeGetImageType();

                    String uri_banner=nativeGetBannerFileName();
                    String type_banner=nativeGetBannerImgType();

                    if (id != -1 && !isModelDownloaded(id)) {
                        addModels(id, title, uri, store, type,uri_banner,type_banner);
                        int index=getModelIndexByID(id);
                        if(index!=-1)
                            handler.sendEmptyMessage(index);
                        j++;
                    }
                    continue;
                }
                if(j==getNumGames()){
                    break;
                }
            }
        }
        void start(){
            thread.start();
        }
    }

    //
    // Public interface called by the host application
    //
    public static void setDestinationPath() {

        // mainInstance must already be set, as initCrossPromo does; this is the files directory
        // where addModels later looks for images.
        String destinationPath = CrossPromoActivity.mainInstance.getFilesDir().getAbsolutePath();
        nativeSetDestinationPath(destinationPath);
    }


    // TODO Check if we need a global context (or something similar).
    public static void initCrossPromo(Context context) {
        // context must be an Activity because of the cast below. mainInstance is assigned before
        // setDestinationPath, which reads it.
        CrossPromoActivity.mainInstance = context;
        // Starts the advertising-id lookup on a background thread, so the id may not be ready when
        // native init runs; nativeGetDeviceID then falls back to ANDROID_ID.
        getAdvertiseID();
        NativeHelper.init((android.app.Activity) context);
        setDestinationPath();
        GeneralActivity.nativeInit(context);
        nativeInit();
        Log.d("INIT", "java init completed ");
    }

    public static String nativeGetDestinationPath() {
        // Check if I have to keep this function here
        // maybe it has to be returned in "setDestinationPath()" function.
        return CrossPromoActivity.mainInstance.getFilesDir().getAbsolutePath();
    }

    /** application package name */
    public static String getAppPackageName(){
        return CrossPromoActivity.mainInstance.getApplicationContext().getPackageName();
    }

    /**
     * Needs mainInstance and the selectedGameImage view from initObjects; any failure, including a
     * null view, is swallowed and the screen shows without the icon.
     */
    public static void getAppIco() {
        try {
            final PackageManager pm = CrossPromoActivity.mainInstance.getPackageManager();
            Drawable appIco = pm.getApplicationIcon(CrossPromoActivity.mainInstance.getApplicationInfo());

            selectedGameImage.setPadding(0,0,0,0);      // padding to 0
            selectedGameImage.setScaleType(ScaleType.FIT_XY);
            selectedGameImage.setImageDrawable(appIco);
        } catch (Exception e) {
        }
    }
    public static void getAppName(Context context, String packageName){
        try{
            PackageManager pckManager = context.getPackageManager();
            ApplicationInfo applicationInformation = pckManager.getApplicationInfo(packageName, 0);
            final String appName = pckManager.getApplicationLabel(applicationInformation).toString();
            // AppName is the static view from initObjects; onCreate passes getAppPackageName(), so
            // this is the host package's label.
            AppName.setText(appName);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    public static String getIDFA() {
        Info adInfo = null;

        try {
            // This call blocks, which is why getAdvertiseID runs it off the main thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainInstance.getApplicationContext());
            // When the user limits ad tracking, this fixed message is returned instead of an id
            // and getAdvertiseID stores it as deviceIDGlobal.
            if (adInfo.isLimitAdTrackingEnabled()) return "did not found GAID... sorry";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        // without Play services or on an I/O error there is no id; nativeGetDeviceID then falls back
        return (adInfo == null) ? null : adInfo.getId();
    }

    public static void getAdvertiseID(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                    // Replaces the "-1" default with whatever getIDFA returns, possibly null.
                    deviceIDGlobal = getIDFA();
            }
        }).start();

    }
    public static String nativeGetDeviceID() {

        String devID;
        // check if GAID already obtained
        if (deviceIDGlobal == "-1" || deviceIDGlobal == "" || deviceIDGlobal == null) {
            // call Android ID
            devID = Secure.getString(mainInstance.getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
        } else {
            // returns GA
            devID = deviceIDGlobal;
        }
        return devID;
    }

    public static String nativeGetSystemLanguage() {
        // Reads the system resources' locale rather than the app's, e.g. "en".
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    public static void nativeInputInfo(String in_titles,String in_game_ids,String in_banner_ids){

        // Only stores the strings; they take effect when a CrossPromoActivity next runs onCreate
        // and parses them.
        titlesList=in_titles;
        gameList=in_game_ids;
        bannerList=in_banner_ids;
        Log.d("INPUT INFO","catch first info");
    }


    // Native methods
    public static native void nativeSetDestinationPath(String destinationPath);

    public static native String nativeGetImageType();

    /**
     * Monitor reads this together with the other getters as one record per pass and skips a record
     * whose id is -1.
     */
    public static native int nativeGetModelID();

    public static native String nativeGetModelTitle();

    public static native String nativeGetModelFileName();

    public static native String nativeGetUrlStore();

    public static native String nativeGetBannerFileName();

    public static native String nativeGetBannerImgType();

    public static native void nativeInit();

    public static native void nativeUpdateInfo();
}
