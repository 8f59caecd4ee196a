/*
 * Looks up a vehicle by plate number, VIN or engine id, shows its details, and hands its regId to
 * TakeAddActivity. Two scroll views swap in place: the find panel and the car-info panel. The
 * textViewMore label follows whichever panel is visible, and that view acts as the find button or
 * the take button. The plate field starts with a region-plus-letter prefix taken from Settings,
 * and either part can be re-picked through DicListActivity. The lookup runs in GetCarInfoTask,
 * which sets regId and fills the info fields before the take step can be reached.
 */
package com.braroria.vehicle.activity.take;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.DicListActivity;
import com.braroria.vehicle.impls.Settings;
import com.braroria.vehicle.impls.Take;
import com.braroria.vehicle.models.CarInfo;

public class TakeCarActivity extends Activity implements View.OnClickListener
{
    /**
     * These request codes let onActivityResult tell apart the region pick, the letter pick and the
     * completed take.
     */
    private final int REQ_CODE_REGION = 1;
    private final int REQ_CODE_LETTER = 2;
    private final int REQ_CODE_TAKE = 3;
    
    /**
     * These are labels only; onClick decides what textViewMore does from panel visibility, not
     * from its text.
     */
    private final String BTN_FIND = "查找";
    private final String BTN_TAKE = "领取";
    
    private ScrollView scrollViewFind = null;
    private ScrollView scrollViewCarInfo = null;
    
    private TextView textViewTitle = null;
    private TextView textViewMore = null;
    
    private EditText editTextRegion = null;
    private EditText editTextLetter = null;
    private EditText editTextFindCarNum = null;
    private EditText editTextFindVin = null;
    private EditText editTextFindEngineId = null;
    private EditText editTextCarNum = null;
    private EditText editTextHost = null;
    private EditText editTextCarType = null;
    private EditText editTextBrand = null;
    private EditText editTextColor = null;
    private EditText editTextCarEngineId = null;
    private EditText editTextCarVin = null;
    
    private Button buttonFindCancel = null;
    private Button buttonFindCar = null;
    
    private Button buttonTakeCancel = null;
    private Button buttonTake = null;
    
    private ImageButton imageButtonBack = null;
    
    private Take take = null;
    
    /**
     * regId is cleared at the start of every lookup and set from the found CarInfo.
     * TakeAddActivity receives it as the "regId" extra.
     */
    private String regId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setView();
        init();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The Take helper is dropped here; a GetCarInfoTask still running after this point would
        // find take null in doInBackground.
        take = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data); 
        
        // In each branch, dic is whatever MyText.getAfterStr returns for the picked "value" extra
        // with a space as separator.
        String dic = "";
        if(requestCode == REQ_CODE_REGION && resultCode == RESULT_OK)
        {
            //地区简称代码
            dic = MyText.getAfterStr(data.getExtras().getString("value"), " ");
            
            // Picking a region replaces the whole plate field with just the region, discarding any
            // letter or digits already typed, and puts the cursor at its end.
            editTextRegion.setText(dic);
            editTextFindCarNum.setText(dic);
            editTextFindCarNum.setSelection(dic.length());
        }
        else if(requestCode == REQ_CODE_LETTER && resultCode == RESULT_OK)
        {
            //字母代码
            dic = MyText.getAfterStr(data.getExtras().getString("value"), " ");
            
            editTextLetter.setText(dic);
            // The letter is appended to the current plate text rather than replacing it. For
            // example, a field holding "X" and a picked letter "Y" gives "XY", and picking twice
            // appends twice.
            editTextFindCarNum.setText(editTextFindCarNum.getText().toString() + dic);
            editTextFindCarNum.setSelection(editTextFindCarNum.getText().toString().trim().length());
        }
        else if(requestCode == REQ_CODE_TAKE && resultCode == RESULT_OK)
        {
            //回到车辆查询界面
            editTextFindCarNum.setText(editTextRegion.getText().toString().trim() + editTextLetter.getText().toString().trim());
            // After a successful take, the plate field is reset to the current region-plus-letter
            // prefix, the VIN and engine fields are cleared, and the find panel is shown again for
            // the next vehicle.
            editTextFindVin.setText("");
            editTextFindEngineId.setText("");
            scrollViewFind.setVisibility(View.VISIBLE);
            scrollViewCarInfo.setVisibility(View.GONE);
            textViewMore.setText(BTN_FIND);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes Back; every other key is passed on to the default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back on the find panel leaves with RESULT_CANCELED. Back on the info panel only
            // swaps panels, so the search text entered earlier is kept.
            if(scrollViewFind.getVisibility() == View.VISIBLE)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
            else
            {
                scrollViewFind.setVisibility(View.VISIBLE);
                scrollViewCarInfo.setVisibility(View.GONE);
                textViewMore.setText(BTN_FIND);
            }
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = null;
        
        int id = view.getId();
        // The on-screen back button follows the same two-step rule as the hardware Back key in
        // onKeyDown.
        if ( id == R.id.imageButtonBack)
        {
            if(scrollViewFind.getVisibility() == View.VISIBLE)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
            else
            {
                scrollViewFind.setVisibility(View.VISIBLE);
                scrollViewCarInfo.setVisibility(View.GONE);
                textViewMore.setText(BTN_FIND);
            }
        }
        else if (id == R.id.buttonFindCancel)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (id == R.id.buttonFindCar)
        {
            // A lookup needs at least one of the three search fields to be non-blank after
            // trimming; otherwise a toast is shown and no task starts.
            if((editTextFindCarNum.getText().toString().trim().length() > 0) || (editTextFindVin.getText().toString().trim().length() > 0) || editTextFindEngineId.getText().toString().trim().length() > 0)
            {
                getCarInfo();
            }
            else
            {
                MyMsg.toastSC(this, "请输入车牌号、发动机号或车辆识别码");
            }
        }
        else if (id == R.id.buttonTakeCancel)
        {
            scrollViewFind.setVisibility(View.VISIBLE);
            scrollViewCarInfo.setVisibility(View.GONE);
            textViewMore.setText(BTN_FIND);
        }
        else if (id == R.id.buttonTake)
        {
            // The regId passed on comes from the last successful lookup, which is what made this
            // button's panel visible.
            intent = new Intent(this, TakeAddActivity.class);
            intent.putExtra("regId", regId);
            startActivityForResult(intent, REQ_CODE_TAKE);
        }
        else if (id == R.id.editTextRegion)
        {
            // DicListActivity gets a display title and a table name, and its pick comes back under
            // "value" in onActivityResult.
            intent = new Intent(this, DicListActivity.class);
            intent.putExtra("title", "车牌号前缀-地区简称");
            intent.putExtra("table", "T_Region");
            startActivityForResult(intent, REQ_CODE_REGION);
        }
        else if (id == R.id.editTextLetter)
        {
            intent = new Intent(this, DicListActivity.class);
            intent.putExtra("title", "车牌号前缀-字母");
            intent.putExtra("table", "T_Letter");
            startActivityForResult(intent, REQ_CODE_LETTER);
        }
        else if (id == R.id.textViewMore)
        {
            // On the find panel this header view repeats the find-button check; on the info panel
            // it repeats the take button.
            if(scrollViewFind.getVisibility() == View.VISIBLE)
            {
                if((editTextFindCarNum.getText().toString().trim().length() > 0) || (editTextFindVin.getText().toString().trim().length() > 0) || editTextFindEngineId.getText().toString().trim().length() > 0)
                {
                    getCarInfo();
                }
                else
                {
                    MyMsg.toastSC(this, "请输入车牌号、发动机号或车辆识别码");
                }
            }
            else
            {
                intent = new Intent(this, TakeAddActivity.class);
                intent.putExtra("regId", regId);
                startActivityForResult(intent, REQ_CODE_TAKE);
            }
        }
    }
    
    private void setView()
    {
        // The layout is set here rather than in onCreate, so init must run after setView because
        // it writes to the edit texts looked up here.
        setContentView(R.layout.activity_take_find);
        
        scrollViewFind = (ScrollView)findViewById(R.id.scrollViewFind);
        scrollViewFind.setVisibility(View.VISIBLE);
        
        scrollViewCarInfo = (ScrollView)findViewById(R.id.scrollViewCarInfo);
        scrollViewCarInfo.setVisibility(View.GONE);
        
        textViewTitle = (TextView)findViewById(R.id.textViewTitle);
        textViewTitle.setText("车辆领取");
        
        textViewMore = (TextView)findViewById(R.id.textViewMore);
        // scrollViewFind was just made visible, so this check always picks BTN_FIND at startup.
        if(scrollViewFind.getVisibility() == View.VISIBLE)
        {
            textViewMore.setText(BTN_FIND);
        }
        else
        {
            textViewMore.setText(BTN_TAKE);
        }
        textViewMore.setVisibility(View.VISIBLE);
        textViewMore.setOnClickListener(this);
        
        editTextRegion = (EditText)findViewById(R.id.editTextRegion);
        editTextRegion.setOnClickListener(this);
        
        editTextLetter = (EditText)findViewById(R.id.editTextLetter);
        editTextLetter.setOnClickListener(this);
        
        editTextFindCarNum = (EditText)findViewById(R.id.editTextFindCarNum);
        editTextFindVin = (EditText)findViewById(R.id.editTextFindVin);
        editTextFindEngineId = (EditText)findViewById(R.id.editTextFindEngineId);
        
        editTextCarNum = (EditText)findViewById(R.id.editTextCarNum);
        editTextHost = (EditText)findViewById(R.id.editTextHost);
        editTextCarType = (EditText)findViewById(R.id.editTextCarType);
        editTextBrand = (EditText)findViewById(R.id.editTextBrand);
        editTextColor = (EditText)findViewById(R.id.editTextColor);
        editTextCarEngineId = (EditText)findViewById(R.id.editTextCarEngineId);
        editTextCarVin = (EditText)findViewById(R.id.editTextCarVin);
        
        buttonFindCancel = (Button)findViewById(R.id.buttonFindCancel);
        buttonFindCancel.setOnClickListener(this);
        
        buttonFindCar = (Button)findViewById(R.id.buttonFindCar);
        buttonFindCar.setOnClickListener(this);
        
        buttonTakeCancel = (Button)findViewById(R.id.buttonTakeCancel);
        buttonTakeCancel.setOnClickListener(this);
        
        buttonTake = (Button)findViewById(R.id.buttonTake);
        buttonTake.setOnClickListener(this);
        
        imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBack);
        imageButtonBack.setOnClickListener(this);
    }
    
    private void init()
    {
        // The saved region and letter are joined into the starting plate text. For example, "A"
        // and "B" give "AB" with the cursor after "B". The cursor is moved only when the joined
        // prefix is non-blank.
        String prefixRegion = Settings.getCarIdRegion(this);
        editTextRegion.setText(prefixRegion);
        
        String prefixLetter = Settings.getCarIdLetter(this);
        editTextLetter.setText(prefixLetter);
        
        String prefix = prefixRegion + prefixLetter;
        
        editTextFindCarNum.setText(prefix);
        if(prefix.trim().length() > 0)
        {
            editTextFindCarNum.setSelection(prefix.length());
        }
        
        // The Take instance created here is the one used by every GetCarInfoTask.
        take = new Take(); 
    }
    
    private void getCarInfo()
    {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once. An exception from execute is logged and nothing else happens.
        GetCarInfoTask task = new GetCarInfoTask(this);
        try
        {
            task.execute();
        }
        catch(Exception x)
        {
            MyLog.e("TakeCarActivity->getCarInfo()" + x.getMessage());
        }
    }

    /**
     * Shows a progress dialog, queries Take in the background, then on the UI thread either
     * reports no match or fills the info panel and switches to it.
     */
    class GetCarInfoTask extends AsyncTask<Void, Void, Void>
    {
        private Context context = null;
        private MyProgressDlg progress = null;
        
        private CarInfo carInfo = null;
        
        public GetCarInfoTask(Context context)
        {
            this.context = context;
            // The dialog is created with an empty message; onPreExecute sets the real text just
            // before showing it.
            progress = new MyProgressDlg(context, "");
        }

        @Override
        protected void onPreExecute()
        {
            progress.setMessage("正在查找车辆信息...");
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Clearing regId first means a failed or empty lookup does not leave the previous
            // vehicle's id behind.
            regId = "";
            try
            {
                // All three search values are trimmed and upper-cased before the query. Any
                // exception is logged and leaves carInfo null, which onPostExecute reports the
                // same way as no match.
                carInfo = take.getCarInfo(editTextFindCarNum.getText().toString().trim().toUpperCase(), editTextFindVin.getText().toString().trim().toUpperCase(), editTextFindEngineId.getText().toString().trim().toUpperCase());
                if(carInfo != null)
                {
                    regId = carInfo.regId;
                }
            }
            catch(Exception x)
            {
                MyLog.e("GetCarInfoTask->doInBackground()" + x.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // With no result, the dialog is closed, an info message is shown, and the find panel
            // stays visible.
            if(carInfo == null)
            {
                progress.close();
                progress = null;
                
                MyMsg.info(context, "车辆信息不存在或已被领取");
            }
            else
            {
                // Each CarInfo field is copied into its display field, then the panels swap and
                // the label changes to the take action.
                editTextCarNum.setText(carInfo.carId);
                editTextHost.setText(carInfo.owner);
                editTextCarType.setText(carInfo.type);
                editTextBrand.setText(carInfo.brand);
                editTextColor.setText(carInfo.color);
                editTextCarEngineId.setText(carInfo.engineId);
                editTextCarVin.setText(carInfo.vin);
                scrollViewFind.setVisibility(View.GONE);
                scrollViewCarInfo.setVisibility(View.VISIBLE);
                textViewMore.setText(BTN_TAKE);
                
                // The result is released once its values have been copied into the views.
                carInfo = null;
                
                progress.close();
                progress = null;
            }
        }
    }
}
