/*
 * Keeps a daily note for each of three periods of the day, plus up to three goals per day, in text
 * files on external storage. The start and end hours come from a settings file holding
 * "start:end". refreshByTime compares the current hour with them to set periodIndex and notePath,
 * then loads that period's note and, before the start or from the end hour on, today's goals.
 * Adding a goal, or ticking one from the end hour on, rewrites two files for today: a JSON goal
 * file under Music and a plain summary ending in "+4" under Pictures. The floating button reads
 * every file for a picked date and shows them in one dialog, with all file access going through
 * readFileData and writeFileData.
 */
package fwz.helloworld;

import adrt.ADRTLogCatReader;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class sjt extends AppCompatActivity {

	/**
	 * Editor for the current period's note; SaveClickListener writes its whole text to notePath,
	 * and refreshByTime fills it from that file.
	 */
	EditText noteEditText;
	/**
	 * Raw content of the settings file, split on ':' into the two hour strings below.
	 */
	String schoolTimeText;
	
	int periodIndex;//0:上学前;1:上学中;2:放学后
	/**
	 * Today's note file for the current period,
	 * "<externalDirPath>/Pictures/<yyyy-MM-dd>+<periodIndex>.txt"; DateConfirmListener rebuilds
	 * the same names for a picked date.
	 */
	String notePath;
	String goalPath;
	
	/**
	 * Opens an add-goal dialog; refreshByTime makes it visible only in period 0.
	 */
	Button addGoalButton;
	Button saveButton;
	
	/**
	 * The three goal slots: a checkbox's text is the goal, being shown means the goal is set for
	 * today, and being checked means it is done.
	 */
	CheckBox goalOneCheck;
	CheckBox goalTwoCheck;
	CheckBox goalThreeCheck;
	
	/**
	 * Kept as strings and parsed with Integer.valueOf at each comparison in refreshByTime.
	 */
	String schoolStartHour;
	String schoolEndHour ;
	/**
	 * Holds "start:end" in whole hours, e.g. "8:17", as written by TimeRangeListener.
	 */
	String timeSettingPath = Environment.getExternalStorageDirectory().getPath() + "/nhsj.txt";
	String externalDirPath = Environment.getExternalStorageDirectory().getPath();//手机存储根路径

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt);
		getSupportActionBar().setTitle("对今天的自己说");
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回按钮
		
        // These lookups must run before refreshByTime, which sets the text, visibility and checked
        // state of these views.
        noteEditText = findViewById(R.id.nrsjt);
        addGoalButton = findViewById(R.id.tjmbtp);
        goalOneCheck = findViewById(R.id.mb0);
        goalTwoCheck = findViewById(R.id.mb1);
        goalThreeCheck = findViewById(R.id.mb2);
        
		// A missing or unreadable settings file raises IOException, and the hour dialog is opened
		// instead; in that case refreshByTime has not run and periodIndex is still its default 0.
		try {
			schoolTimeText = readFileData(timeSettingPath);
			String [] times = schoolTimeText.split(":");
			schoolStartHour = times[0];
			schoolEndHour = times[1];
			refreshByTime();
		}catch(IOException e){
			dialog();
		}

		// currentTime returns "yyyy-MM-dd HH:mm:SS", so element 0 after splitting on the space is
		// today's date.
		String [] nowTime = currentTime().split(" ");
		// When refreshByTime ran this gives the same path it set; otherwise the note goes to the
		// period-0 file until the hour dialog triggers refreshByTime.
		notePath = externalDirPath + "/Pictures/"+nowTime[0]+"+"+periodIndex+".txt";
		
		saveButton = findViewById(R.id.bc);
		saveButton.setOnClickListener(new SaveClickListener());
		
		addGoalButton.setOnClickListener(new AddGoalClickListener());
		
		// Attached only after refreshByTime, so the checked states it restores from the goal file
		// during onCreate do not fire these listeners; a later refreshByTime from the hour dialog
		// runs with them attached.
		goalOneCheck.setOnCheckedChangeListener(new GoalOneCheckListener());
		goalTwoCheck.setOnCheckedChangeListener(new GoalTwoCheckListener());
		goalThreeCheck.setOnCheckedChangeListener(new GoalThreeCheckListener());
		 
		//回顾一天的便利贴
		FloatingActionButton fab_sjt = findViewById(R.id.fab_sjt);
		// Opens the date picker used to review all records of one day.
		fab_sjt.setOnClickListener(new OpenDatePickerListener());
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_0,menu);
		return true;
    } 
	
	/**
	 * Up arrow closes the activity, the settings item reopens the hour dialog, and anything else
	 * goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		boolean returnVal=true;
		if(itemId==android.R.id.home) {
            finish();
		} else if (itemId == R.id.action_settings) {
			dialog();
			returnVal = true;
        } else {
    	  returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
		
	}
	
	//保存按钮的点击监听器
	class SaveClickListener implements View.OnClickListener{
		
		/**
		 * Saves the editor text to notePath, overwriting it; the path already carries the period,
		 * so each period keeps its own file for the day.
		 */
		@Override
		public void onClick(View v) {
            // refreshByTime only ever sets periodIndex to 0, 1 or 2, so one of these three
            // branches runs on each click.
            if(periodIndex == 0){
             writeFileData(notePath,noteEditText.getText().toString());
             showToast("保存成功");
            }
            if(periodIndex == 1){
                writeFileData(notePath,noteEditText.getText().toString());
                showToast("保存成功");
            }
        	if(periodIndex == 2){
        		writeFileData(notePath,noteEditText.getText().toString());
                showToast("保存成功");
            }
		}
	}
	
	//添加目标
	class AddGoalClickListener implements View.OnClickListener{
		
		/**
		 * Fills the first free slot in the order 1, 2, 3, where free means its checkbox is not
		 * shown; e.g. goal 1 shown and goal 2 hidden opens the dialog for goal 2. With all three
		 * shown the click is refused with a toast.
		 */
		@Override
		public void onClick(View v) {
        	if(!goalOneCheck.isShown())
        	{
              dialog_mb0();
        	}else if(!goalTwoCheck.isShown())
        	{
        		dialog_mb1();
        	}else if(!goalThreeCheck.isShown())
        	{
        		dialog_mb2();
        	}else
        	{
              showToast("不能再添加了");
        	}
		}
	}
	
	//目标按钮的点击监听器
	class GoalOneCheckListener implements CheckBox.OnCheckedChangeListener{
		
		/**
		 * A tick on goal 1 is reverted in period 0, and in period 1 neither branch runs, so the
		 * box stays checked and no file is written.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only checking is acted on. Unchecking, including the setChecked(false) below, comes
			// through with isChecked false and is ignored.
			if(isChecked)
        	{
        		if(periodIndex == 0)
        		{
        		 goalOneCheck.setChecked(false);
        		 showToast("只能在下班(放学)后确认完成今天的目标哦");
				}
        		// From the end hour on, the tick counts as completion: the summary file is
        		// rewritten with each goal's done state, then the JSON goal file is rebuilt from
        		// the checkboxes.
        		if(periodIndex==2){
        		 showToast("目标完成√");
        		 
        		 String[] date_goal = currentTime().split(" ");
        		 try{
        		     // Hidden once done. It stays checked, and the goal file below keeps it as done.
        		     goalOneCheck.setVisibility(View.GONE);
        		     // If today's goal file is missing or not valid JSON, the exception is
        		     // swallowed at the catch below and the summary is not rewritten, but the JSON
        		     // rebuild after it still runs.
        		     String info = readFileData(externalDirPath+"/Music/"+date_goal[0]+"目标.txt");
        		     JSONObject jsonObject = new JSONObject(info);
        		     // "mbsl" is the goal count that the add-goal listeners and the rebuilds below
        		     // write.
        		     int targetNumber = jsonObject.getInt("mbsl");
        		     
        		     //只有一个目标
        		     if(targetNumber == 1)
                     {
            		     //更新标签时添加是否完成的描述
            		     String res = "目标1:";
            		     res+=goalOneCheck.getText().toString();
            		     res+="~完成";
            		     // Overwrites today's "+4" file, the one DateConfirmListener shows as the
            		     // goal record.
            		     writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
                     }
                     // Goal 1 was just ticked, so it is always "~完成"; goal 2's label follows its
                     // box. E.g. goal 2 unchecked gives "目标1:<goal 1>~完成\n目标2:<goal 2>~未完成".
                     if(targetNumber == 2)
            		 {
            		     if(goalTwoCheck.isChecked())
            		     {
            		         //更新标签时添加是否完成的描述
            				 String res = "目标1:";
            				 res+=goalOneCheck.getText().toString()+"~完成";
            				 res+="\n目标2:" ;
            				 res+=goalTwoCheck.getText().toString()+"~完成";
            				 writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			 }else
            			 {
            			     //更新标签时添加是否完成的描述
            				 String res = "目标1:";
            				 res+=goalOneCheck.getText().toString()+"~完成";
            				 res+="\n目标2:";
            				 res+=goalTwoCheck.getText().toString()+"~未完成";
            				 writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			 }
            		 }
            		 // With three goals, goal 1 is done and the four combinations of goals 2 and 3
            		 // choose between "~完成" and "~未完成" for each.
            		 if(targetNumber == 3)
            		 {
            			 if(goalTwoCheck.isChecked())
            			 {
            			     if(goalThreeCheck.isChecked())
            			     {
                                //更新标签时添加是否完成的描述
        						String res = "目标1:";
        						res+=goalOneCheck.getText().toString()+"~完成";
        						res+="\n目标2:" ;
        						res+=goalTwoCheck.getText().toString()+"~完成";
        						res+="\n目标3:";
        						res+=goalThreeCheck.getText().toString()+"~完成";
        						writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }else{
                                //更新标签时添加是否完成的描述
								String res = "目标1:";
								res+=goalOneCheck.getText().toString()+"~完成";
								res+="\n目标2:" ;
								res+=goalTwoCheck.getText().toString()+"~完成";
								res+="\n目标3:";
								res+=goalThreeCheck.getText().toString()+"~未完成";
            			        writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }
            		     }else{
            			     if(goalThreeCheck.isChecked())
            			     {
            			     	//更新标签时添加是否完成的描述
                          		 String res = "目标1:";
                          		 res+=goalOneCheck.getText().toString()+"~完成";
                          		 res+="\n目标2:" ;
                          		 res+=goalTwoCheck.getText().toString()+"~未完成";
                          		 res+="\n目标3:";
                          		 res+=goalThreeCheck.getText().toString()+"~完成";
            			         writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }else{
            			     	//更新标签时添加是否完成的描述
                                 String res = "目标1:";
                          		 res+=goalOneCheck.getText().toString()+"~完成";
                          		 res+="\n目标2:" ;
                          		 res+=goalTwoCheck.getText().toString()+"~未完成";
                          		 res+="\n目标3:";
                          		 res+=goalThreeCheck.getText().toString()+"~未完成";
            			     	writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }
            		     }
            		 }
                 }catch(Exception e){}
        		 
        		 //保存今天的目标和完成情况
        		 JSONStringer statOneMb = new JSONStringer();
				try {
					
					statOneMb.object();
					statOneMb.key("mb0");
					statOneMb.value(goalOneCheck.getText().toString());
					statOneMb.key("mb_0");
					statOneMb.value(true);
					if(goalIsSet(goalTwoCheck))
					{
					  statOneMb.key("mb1");
					  statOneMb.value(goalTwoCheck.getText().toString());
					  statOneMb.key("mb_1");
			    	  statOneMb.value(goalTwoCheck.isChecked());
			    	}
			    	if(goalIsSet(goalThreeCheck))
					{
					  statOneMb.key("mb2");
					  statOneMb.value(goalThreeCheck.getText().toString());
					  statOneMb.key("mb_2");
			    	  statOneMb.value(goalThreeCheck.isChecked());
			    	}
					statOneMb.key("mbsl");
					// The count is 3 when both other goals are set, 2 when exactly one is, and 1
					// otherwise; e.g. goal 3 set and goal 2 not gives 2.
					if(goalIsSet(goalTwoCheck)&&goalIsSet(goalThreeCheck))
					{
						statOneMb.value(3);
					}else if(goalIsSet(goalTwoCheck)||goalIsSet(goalThreeCheck))
					{
						statOneMb.value(2);
					}else{
						statOneMb.value(1);
					}
					statOneMb.endObject();
					// Replaces today's goal file, so the file matches the checkboxes after each
					// completion.
					writeFileData((externalDirPath+"/Music/"+date_goal[0]+"目标.txt"),statOneMb.toString());
				} catch (JSONException e) {}
        	
        		reset();
        	}
        }
		}
	}
	
	/**
	 * Mirrors GoalOneCheckListener with goal 2 as the one just ticked; here the box is hidden
	 * before the file work, outside the try.
	 */
	class GoalTwoCheckListener implements CheckBox.OnCheckedChangeListener{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked)
        	{
        		if(periodIndex == 0)
        		{
        		 goalTwoCheck.setChecked(false);
        		 showToast("只能在下班(放学)后确认完成今天的目标哦");
				}
        		if(periodIndex==2){
        		 showToast("目标完成√");
        		 goalTwoCheck.setVisibility(View.GONE);
        		 
        		 String[] date_goal = currentTime().split(" ");
                 try{
				     String info = readFileData(externalDirPath+"/Music/"+date_goal[0]+"目标.txt");
        		     JSONObject jsonObject = new JSONObject(info);
        		     int targetNumber = jsonObject.getInt("mbsl");
        		     // With a count of 1, the single summary line is labelled "目标2".
        		     if(targetNumber == 1)
                     {
				         //更新标签时添加是否完成的描述
        		         String res = "目标2:";
        		         res+=goalTwoCheck.getText().toString();
        		         res+="~完成";
        		         writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
                     }
        		     if(targetNumber == 2)
            		 {
            			 // Goal 2 is done, and goal 1's checkbox decides its own label.
            			 if(goalOneCheck.isChecked())
					     {
            			 	//更新标签时添加是否完成的描述
                            String res = "目标1:";
        					res+=goalOneCheck.getText().toString()+"~完成";
        					res+="\n目标2:" ;
        					res+=goalTwoCheck.getText().toString()+"~完成";
					     	writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			 }else
            			 {
                            //更新标签时添加是否完成的描述
            			    String res = "目标1:";
							res+=goalOneCheck.getText().toString()+"~未完成";
							res+="\n目标2:" ;
							res+=goalTwoCheck.getText().toString()+"~完成";
							writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			 }
            		 }
            		 if(targetNumber == 3)
            		 {
            			 if(goalOneCheck.isChecked())
            			 {
            			     if(goalThreeCheck.isChecked())
            			     {
                                //更新标签时添加是否完成的描述
        						String res = "目标1:";
        						res+=goalOneCheck.getText().toString()+"~完成";
        						res+="\n目标2:" ;
        						res+=goalTwoCheck.getText().toString()+"~完成";
        						res+="\n目标3:";
        						res+=goalThreeCheck.getText().toString()+"~完成";
        						writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }else{
                                //更新标签时添加是否完成的描述
        						String res = "目标1:";
        						res+=goalOneCheck.getText().toString()+"~完成";
        						res+="\n目标2:" ;
        						res+=goalTwoCheck.getText().toString()+"~完成";
        						res+="\n目标3:";
        						res+=goalThreeCheck.getText().toString()+"~未完成";
            			        writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }
            		     }else{
            			     if(goalThreeCheck.isChecked())
            			     {
            			     	//更新标签时添加是否完成的描述
                          		 String res = "目标1:";
                          		 res+=goalOneCheck.getText().toString()+"~未完成";
                          		 res+="\n目标2:" ;
                          		 res+=goalTwoCheck.getText().toString()+"~完成";
                          		 res+="\n目标3:";
                          		 res+=goalThreeCheck.getText().toString()+"~完成";
            			         writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }else{
            			     	//更新标签时添加是否完成的描述
                                 String res = "目标1:";
                          		 res+=goalOneCheck.getText().toString()+"~未完成";
                          		 res+="\n目标2:" ;
                          		 res+=goalTwoCheck.getText().toString()+"~完成";
                          		 res+="\n目标3:";
                          		 res+=goalThreeCheck.getText().toString()+"~未完成";
            			     	writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }
            		     }
            		 }
                }catch(Exception e){}
                
        		// Goal 2 is stored as done; goals 1 and 3 are included only when goalIsSet reports
        		// them as set, and the count is worked out from those two.
        		JSONStringer statOneMb = new JSONStringer();
				try {
					statOneMb.object();
					if(goalIsSet(goalOneCheck))
					{
					  statOneMb.key("mb0");
					  statOneMb.value(goalOneCheck.getText().toString());
					  statOneMb.key("mb_0");
			    	  statOneMb.value(goalOneCheck.isChecked());
					}
					statOneMb.key("mb1");
					statOneMb.value(goalTwoCheck.getText().toString());
					statOneMb.key("mb_1");
					statOneMb.value(true);
			    	if(goalIsSet(goalThreeCheck))
					{
					  statOneMb.key("mb2");
					  statOneMb.value(goalThreeCheck.getText().toString());
					  statOneMb.key("mb_2");
			    	  statOneMb.value(goalThreeCheck.isChecked());
			    	}
					statOneMb.key("mbsl");
					if(goalIsSet(goalOneCheck)&&goalIsSet(goalThreeCheck))
					{
						statOneMb.value(3);
					}else if(goalIsSet(goalOneCheck)||goalIsSet(goalThreeCheck))
					{
						statOneMb.value(2);
					}else{
						statOneMb.value(1);
					}
					statOneMb.endObject();
					writeFileData((externalDirPath+"/Music/"+date_goal[0]+"目标.txt"),statOneMb.toString());
				} catch (JSONException e) {}
				reset();
        	}
        }
		}
	}
	
	/**
	 * Same flow for goal 3; in period 0 the toast is shown before the tick is reverted.
	 */
	class GoalThreeCheckListener implements CheckBox.OnCheckedChangeListener{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if(isChecked)
        	{
        		if(periodIndex == 0)
        		{
        		 showToast("只能在下班(放学)后确认完成今天的目标哦");
        		 goalThreeCheck.setChecked(false);
				}
        		if(periodIndex==2){
        		 showToast("目标完成√");
        		 goalThreeCheck.setVisibility(View.GONE);

        		 String[] date_goal = currentTime().split(" ");
                 try{
                 	 String info = readFileData( externalDirPath+"/Music/"+date_goal[0]+"目标.txt");
        		     JSONObject jsonObject = new JSONObject(info);
        		     int targetNumber = jsonObject.getInt("mbsl");
        		     // With a count of 1, the single summary line is labelled "目标3".
        		     if(targetNumber == 1)
                     {
				         String res = "目标3:";
        		         res+=goalThreeCheck.getText().toString();
        		         res+="~完成";
        		         //更新标签时添加是否完成的描述
        		         writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
                     }
        		     // With three goals, goal 3 is done, and goals 1 and 2 each take their label
        		     // from their own checkbox.
        		     if(targetNumber == 3)
            		 {
            			 if(goalOneCheck.isChecked())
            			 {
            			     if(goalTwoCheck.isChecked())
            			     {
                             	//更新标签时添加是否完成的描述
        						String res = "目标1:";
        						res+=goalOneCheck.getText().toString()+"~完成";
        						res+="\n目标2:" ;
        						res+=goalTwoCheck.getText().toString()+"~完成";
        						res+="\n目标3:";
        						res+=goalThreeCheck.getText().toString()+"~完成";
        						writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }else{
                            	//更新标签时添加是否完成的描述
        						String res = "目标1:";
        						res+=goalOneCheck.getText().toString()+"~完成";
        						res+="\n目标2:" ;
        						res+=goalTwoCheck.getText().toString()+"~未完成";
        						res+="\n目标3:";
        						res+=goalThreeCheck.getText().toString()+"~完成";
            			        writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }
            		     }else{
            			     if(goalTwoCheck.isChecked())
            			     {
            			     	//更新标签时添加是否完成的描述
                          		 String res = "目标1:";
                          		 res+=goalOneCheck.getText().toString()+"~未完成";
                          		 res+="\n目标2:" ;
                          		 res+=goalTwoCheck.getText().toString()+"~完成";
                          		 res+="\n目标3:";
                          		 res+=goalThreeCheck.getText().toString()+"~完成";
            			         writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }else{
            			     	//更新标签时添加是否完成的描述
                                 String res = "目标1:";
                          		 res+=goalOneCheck.getText().toString()+"~未完成";
                          		 res+="\n目标2:" ;
                          		 res+=goalTwoCheck.getText().toString()+"~未完成";
                          		 res+="\n目标3:";
                          		 res+=goalThreeCheck.getText().toString()+"~完成";
            			     	writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
            			     }
            		     }
            		 }
                }catch(Exception e){}
        		// Goal 3 is stored as done; goals 1 and 2 are added only when set, and the count
        		// is 3, 2 or 1 as in the other listeners.
        		JSONStringer statOneMb = new JSONStringer();
				try {
					statOneMb.object();
					if(goalIsSet(goalOneCheck))
					{
					  statOneMb.key("mb0");
					  statOneMb.value(goalOneCheck.getText().toString());
					  statOneMb.key("mb_0");
			    	  statOneMb.value(goalOneCheck.isChecked());
					}
			    	if(goalIsSet(goalTwoCheck))
					{
					  statOneMb.key("mb1");
					  statOneMb.value(goalTwoCheck.getText().toString());
					  statOneMb.key("mb_1");
			    	  statOneMb.value(goalTwoCheck.isChecked());
					}
					statOneMb.key("mb2");
					statOneMb.value(goalThreeCheck.getText().toString());
					statOneMb.key("mb_2");
					statOneMb.value(true);
					statOneMb.key("mbsl");
					if(goalIsSet(goalOneCheck)&&goalIsSet(goalTwoCheck))
					{
						statOneMb.value(3);
					}else if(goalIsSet(goalOneCheck)||goalIsSet(goalTwoCheck))
					{
						statOneMb.value(2);
					}else{
						statOneMb.value(1);
					}
					statOneMb.endObject();
					writeFileData((externalDirPath+"/Music/"+date_goal[0]+"目标.txt"),statOneMb.toString());
				} catch (JSONException e) {}
				reset();
        	}
        }
		}
	}
	
	//打开日期选择
	class OpenDatePickerListener implements View.OnClickListener{
		
		@Override
		public  void onClick(View p1) {
			dialog_sjj();		
		}	
	}
	
	//日期选择
	class DateConfirmListener implements DialogInterface.OnClickListener{
		
		private final DatePicker datePicker;
		
		DateConfirmListener(DatePicker d){
			datePicker=d;
		}
		
		/**
		 * Rebuilds the yyyy-MM-dd date of the picked day and reads that day's three period notes
		 * and its "+4" goal summary. Each file that cannot be read is replaced by a fixed "no
		 * record" line and a toast. The four parts are then joined into one message.
		 */
		@Override
		public void onClick(DialogInterface di, int i) {
			String[] tempStr=new String[4];//分别用来存储提取到的四个时间段
			tempStr[0]="";
			tempStr[1]="";
			tempStr[2]="";
            tempStr[3]="";
			// DatePicker months are zero-based, hence the +1, and months and days below 10 get a
			// leading zero so the name matches currentTime's format; e.g. month index 2 and day 5
			// give "03" and "05".
			String sm=String.valueOf(datePicker.getMonth()+1);
			String sd = String.valueOf(datePicker.getDayOfMonth());
			if(datePicker.getMonth()+1<10)
			{
			 sm="0"+String.valueOf(datePicker.getMonth()+1);
			}
			if(datePicker.getDayOfMonth() < 10)
			{
			  sd = "0"+ String.valueOf(datePicker.getDayOfMonth());	  
			}
			// Each read has its own try, so a missing file only replaces its own part of the
			// message.
			try{
				tempStr[0]="  早上:\n" + readFileData(externalDirPath + "/Pictures/" +String.valueOf(datePicker.getYear()) + "-" + sm + "-" + sd + "+" + "0" +".txt" );
			}
			catch(IOException e){tempStr[0]="  早上无记录。";
			 showToast("获取这一天早上的记录失败");
			}
			try{
				tempStr[1]="  中午:\n" +readFileData(externalDirPath + "/Pictures/" +String.valueOf(datePicker.getYear()) + "-" + sm + "-" + sd + "+" + "1" +".txt" );
			}
			catch(IOException e){tempStr[1]="  中午无记录。";
			 showToast("获取这一天中午的记录失败");
			}
			try{
				tempStr[2]="  晚上:\n"+ readFileData(externalDirPath + "/Pictures/" +String.valueOf(datePicker.getYear()) + "-" + sm + "-" + sd + "+" + "2" +".txt" );
			}
			catch(IOException e){tempStr[2]="  下午无记录。";
			 showToast("获取这一天晚上的记录失败");
			}
            
			//获取目标
			try{
				// The summary already carries its own "目标N:" labels, so no heading is added.
				tempStr[3]=readFileData(externalDirPath + "/Pictures/" +String.valueOf(datePicker.getYear()) + "-" + sm + "-" + sd + "+" + "4" +".txt" );
			}
			catch(IOException e){tempStr[3]="  目标信息无记录。";
		     showToast("获取这一天的目标记录失败");
			}
			
			// Joined with a newline after each part: morning, midday and evening notes, then the
			// goals.
			dialog_cxxx(tempStr[0] + "\n" + tempStr[1] + "\n" + tempStr[2] + "\n" + tempStr[3] + "\n");
		}
	}
	
	class CancelDateListener implements DialogInterface.OnClickListener{
		
		@Override
		public void onClick(DialogInterface di, int i) {
			//点了取消什么都不做
		}
	}
	
	//添加目标按钮
	class AddGoalOneListener implements DialogInterface.OnClickListener{
		
		private final EditText editText;

		
		AddGoalOneListener(EditText e){
			editText = e;
		}
		
		/**
		 * Non-empty text becomes goal 1. Today's goal file is overwritten with a count of 1 and
		 * placeholder entries "没有" for slots 2 and 3, all marked not done, and the summary with
		 * goal 1 unfinished.
		 */
		@Override
		public void onClick(DialogInterface di, int i) {
			// Only the empty string is rejected; text of spaces is accepted as a goal.
			if(!editText.getText().toString().equals(""))
			{
		    	String goalOne = editText.getText().toString();
			    goalOneCheck.setText(goalOne);
			
			    goalOneCheck.setVisibility(View.VISIBLE);
			
			    JSONStringer statOneMb = null;
			    String[] date_goal = currentTime().split(" ");
			    
			    try {
				    statOneMb = new JSONStringer();
				    statOneMb.object();
				    statOneMb.key("mb0");
				    statOneMb.value(goalOne);
				    statOneMb.key("mb_0");
				    statOneMb.value(false);
				
				    statOneMb.key("mb1");
				    statOneMb.value("没有");
				    statOneMb.key("mb_1");
			    	statOneMb.value(false);
                
				    statOneMb.key("mb2");
				    statOneMb.value("没有");
				    statOneMb.key("mb_2");
			    	statOneMb.value(false);
				
				    statOneMb.key("mbsl");
				    statOneMb.value(1);
				
				    statOneMb.endObject();
				    writeFileData((externalDirPath+"/Music/"+date_goal[0]+"目标.txt"),statOneMb.toString());
				    
				    //更新标签时添加是否完成的描述
				    String res = "目标1:";
					res+=goalOne;
					res+="～未完成";
				    writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
				
			    } catch (JSONException e) {
				    // Unlike the check listeners, a JSON failure here is rethrown unchecked rather
				    // than swallowed.
				    throw new RuntimeException(e);
			    }
			}else{
				showToast("目标不能为空");
			}
		}
	}
	//取消添加目标
	class CancelGoalOneListener implements DialogInterface.OnClickListener{
		
		@Override
		public void onClick(DialogInterface di, int i) {
			//点了取消什么都不做。
		}
	}
	
	class AddGoalTwoListener implements DialogInterface.OnClickListener{
		
		private final EditText editText;
		
		AddGoalTwoListener(EditText e){
			editText = e;
		}
		
		/**
		 * Same as AddGoalOneListener, but writes a count of 2 and takes goal 1's text from its
		 * checkbox.
		 */
		@Override
		public void onClick(DialogInterface p1, int p2) {
			if(!editText.getText().toString().equals(""))
			{
		    	String goalTwo = editText.getText().toString();
			    goalTwoCheck.setText(goalTwo);
			
			    goalTwoCheck.setVisibility(View.VISIBLE);
			    
			    JSONStringer statOneMb = null;
			    String[] date_goal = currentTime().split(" ");
			
			    try {
				    statOneMb = new JSONStringer();
				    statOneMb.object();
				    statOneMb.key("mb0");
				    // Goal 1 is written as not done here, whatever its checkbox state.
				    statOneMb.value(goalOneCheck.getText().toString());
				    statOneMb.key("mb_0");
			    	statOneMb.value(false);
				    statOneMb.key("mb1");
				    statOneMb.value(goalTwo);
				    statOneMb.key("mb_1");
				    statOneMb.value(false);
				    statOneMb.key("mb2");
				    statOneMb.value("没有");
				    statOneMb.key("mb_2");
			    	statOneMb.value(false);
				    statOneMb.key("mbsl");
				    statOneMb.value(2);
				    statOneMb.endObject();
				    writeFileData((externalDirPath+"/Music/"+date_goal[0]+"目标.txt"),statOneMb.toString());
				    
				    //更新标签时添加是否完成的描述
					String res = "目标1:";
					res+=goalOneCheck.getText().toString();
					res+="～未完成";
					res+="\n目标2:" ;
					res+=goalTwo;
					res+="~未完成";
					writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
				
			    } catch (JSONException e) {
			    	throw new RuntimeException(e);
			    }
			}else{
				showToast("目标不能为空");
			}
		}
	}
	
	class CancelGoalTwoListener implements DialogInterface.OnClickListener{
		
		@Override
		public void onClick(DialogInterface p1, int p2) {
			//点了取消什么都不做。
		}
	}
	
	class AddGoalThreeListener implements DialogInterface.OnClickListener{
		
		private final EditText editText;
		
		AddGoalThreeListener(EditText e){
			editText = e;
		}
		
		/**
		 * Writes a count of 3, with goals 1 and 2 taken from their checkboxes and all three marked
		 * not done.
		 */
		@Override
		public void onClick(DialogInterface p1, int p2) {
			if(!editText.getText().toString().equals(""))
			{
		    	String goalThree = editText.getText().toString();
			    goalThreeCheck.setText(goalThree);
			
			    goalThreeCheck.setVisibility(View.VISIBLE);
			    
			    JSONStringer statOneMb = null;
			    String[] date_goal = currentTime().split(" ");
			    try {
				    statOneMb = new JSONStringer();
				    statOneMb.object();
				    statOneMb.key("mb0");
				    statOneMb.value(goalOneCheck.getText().toString());
				    statOneMb.key("mb_0");
			    	statOneMb.value(false);
				    statOneMb.key("mb1");
				    statOneMb.value(goalTwoCheck.getText().toString());
				    statOneMb.key("mb_1");
				    statOneMb.value(false);
				    statOneMb.key("mb2");
				    statOneMb.value(goalThree);
				    statOneMb.key("mb_2");
			    	statOneMb.value(false);
				    statOneMb.key("mbsl");
				    statOneMb.value(3);
				    statOneMb.endObject();
				    writeFileData((externalDirPath+"/Music/"+date_goal[0]+"目标.txt"),statOneMb.toString());
				    
				    //更新标签时添加是否完成的描述
				    String res = "目标1:";
					res+=goalOneCheck.getText().toString();
					res+="～未完成";
					res+="\n目标2:" ;
					res+=goalTwoCheck.getText().toString();
					res+="~未完成";
					res+="\n目标3:";
					res+=goalThree;
					res+="~未完成";
					writeFileData(externalDirPath+"/Pictures/"+date_goal[0]+"+4"+".txt", res);
				
			    } catch (JSONException e) {
				    throw new RuntimeException(e);
				}
			}else{
				showToast("目标不能为空");
			}
		}
	}
	
	class CancelGoalThreeListener implements DialogInterface.OnClickListener{
		
		@Override
		public void onClick(DialogInterface p1, int p2) {
		   //点了取消什么都不做
		}
	}
	class TimeRangeListener implements DialogInterface.OnClickListener{
		
		private final EditText startHourEditText;
		private final EditText endHourEditText;
		
		TimeRangeListener(EditText et1, EditText et2){
			startHourEditText = et1;
			endHourEditText = et2;
		}
		
		/**
		 * Both fields must be filled, otherwise the activity closes. The start hour must be lower
		 * than the end hour; e.g. 8 and 17 are saved as "8:17", while 17 and 8 are rejected with a
		 * toast and the activity closes.
		 */
		@Override
		public void onClick(DialogInterface p1, int p2) {
			if(!startHourEditText.getText().toString().equals("")&&!endHourEditText.getText().toString().equals(""))
			{
		    	int startHour = Integer.valueOf(startHourEditText.getText().toString());
		    	int endHour = Integer.valueOf(endHourEditText.getText().toString());
			    if(startHour >= endHour){
				 showToast("时间格式有问题(O_O)？");
				 // finish() does not return from this method, so the re-read below still runs
				 // against whatever settings file exists.
				 finish();
			    }
			    else{
				 writeFileData(timeSettingPath,startHourEditText.getText().toString()+":"+endHourEditText.getText().toString());
			     }
			
			    // Re-reads the file instead of using the parsed numbers, so the hour fields always
			    // hold the same strings that were stored.
			    try{
				    schoolTimeText = readFileData(timeSettingPath);
					String [] times = schoolTimeText.split(":");
					schoolStartHour = times[0];
					schoolEndHour = times[1];
					//手动输入放学起止时间后按当前时间刷新内容
					refreshByTime();
			    }catch(IOException event){
			
			    }
			}else{
				finish();
			}	
		}
	}
	
	class ExitDialogListener implements DialogInterface.OnClickListener{
		
		/**
		 * Leaving the hour dialog with Cancel closes the activity, because without hours no period
		 * can be chosen.
		 */
		@Override
		public void onClick(DialogInterface p1, int p2) {
          finish();
		}
	}
	private void reset(){
	}
	private void dialog_sjj()//按日期查看记录
	{
		// The picker is handed to DateConfirmListener, which reads its date only when OK is
		// pressed.
		View v = LayoutInflater.from(this).inflate(R.layout.sjxzq,null);
		DatePicker dd = v.findViewById(R.id.sjjjjj);
		new AlertDialog.Builder(this).setView(v).setPositiveButton("确定", new DateConfirmListener(dd)).setNegativeButton("取消", new CancelDateListener()).show();
	}
	private void dialog_cxxx(String info)//查询结果
	{
		new AlertDialog.Builder(this).setTitle("查询结果").setMessage(info).setPositiveButton("知道了",null).show() ;
	}
	private void dialog_mb0()//添加目标1
    {
    	// The three add-goal dialogs share this layout; only the OK listener, and so the slot
    	// filled, differs.
    	View v = LayoutInflater.from(this).inflate(R.layout.dialog_mcbh_qaq,null);
		EditText e = v.findViewById(R.id.mccc);
		e.setHint("树立今天的目标吧！");
		new AlertDialog.Builder(this).setTitle("目标").setView(v).setPositiveButton("确定", new AddGoalOneListener(e)).setNegativeButton("取消", new CancelGoalOneListener()).show();
	}
    private void dialog_mb1()//添加目标2
	{
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_mcbh_qaq,null);
		EditText e = v.findViewById(R.id.mccc);
		e.setHint("树立今天的目标吧！");
		new AlertDialog.Builder(this).setTitle("目标").setView(v).setPositiveButton("确定", new AddGoalTwoListener(e)).setNegativeButton("取消", new CancelGoalTwoListener()).show();
	}
    private void dialog_mb2()//添加目标3
	{
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_mcbh_qaq,null);
		EditText e = v.findViewById(R.id.mccc);
		e.setHint("树立今天的目标吧！");
		new AlertDialog.Builder(this).setTitle("目标").setView(v).setPositiveButton("确定", new AddGoalThreeListener(e)).setNegativeButton("取消", new CancelGoalThreeListener()).show();
	}
	//刷新
    private void refreshByTime(){
		// Hour of day from 0 to 23 in the device's time zone.
		int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String [] getDate = currentTime().split(" ");
        
		// The start hour belongs to period 1 and the end hour to period 2. With start 8 and end 17,
		// hour 7 gives period 0, hours 8 to 16 give 1 and hours 17 and later give 2.
		if(hourOfDay < Integer.valueOf(schoolStartHour)){
			// Before the start hour the add button is shown, and today's goals are restored as
			// labels only; their done states are not read in this period.
			periodIndex = 0;
			dialog_tx("在上班(上学)前写下今天的目标吧!");
            notePath = externalDirPath + "/Pictures/"+getDate[0]+"+"+periodIndex+".txt";
            addGoalButton.setVisibility(View.VISIBLE);
            // A missing or unparseable goal file is ignored, and the checkboxes keep their current
            // state.
            String goalInfo = null;
            try{
            	goalInfo = readFileData(externalDirPath+"/Music/"+getDate[0]+"目标.txt");
            	JSONObject jsonObject = new JSONObject(goalInfo);
            	int targetNumber = jsonObject.getInt("mbsl");
                 if(targetNumber == 1)
                 {
                 	goalOneCheck.setText(jsonObject.getString("mb0"));
				    goalOneCheck.setVisibility(View.VISIBLE);
                 }
                 if(targetNumber == 2)
        		 {
                 	goalOneCheck.setText(jsonObject.getString("mb0"));
				    goalOneCheck.setVisibility(View.VISIBLE);
		            goalTwoCheck.setText(jsonObject.getString("mb1"));
  			        goalTwoCheck.setVisibility(View.VISIBLE);
        		 }
        		 if(targetNumber == 3)
        		 {
        			goalOneCheck.setText(jsonObject.getString("mb0"));
				    goalOneCheck.setVisibility(View.VISIBLE);
		            goalTwoCheck.setText(jsonObject.getString("mb1"));
  			        goalTwoCheck.setVisibility(View.VISIBLE);
        		 	goalThreeCheck.setText(jsonObject.getString("mb2"));
  			        goalThreeCheck.setVisibility(View.VISIBLE);
        		 }
            }catch(Exception e){}
            //读取当前时段的记录
            try{
			    // A missing note file leaves the editor text as it was.
			    noteEditText.setText(readFileData(notePath));
		    }
		    catch(IOException e)
		    {
		    	
		    }
		}
		if(hourOfDay < Integer.valueOf(schoolEndHour)
			&& hourOfDay >= Integer.valueOf(schoolStartHour)){
			// The period between the two hours restores no goals; only its note is loaded.
			periodIndex = 1;
			dialog_tx("在上班(上学)中记录发生的趣事吧！");
			notePath = externalDirPath + "/Pictures/"+getDate[0]+"+"+periodIndex+".txt";
			//读取当前时段的记录
			try{
			    noteEditText.setText(readFileData(notePath));
		    }
		    catch(IOException e)
		    {
			
		    }
		}
		if(hourOfDay >= Integer.valueOf(schoolEndHour)){
			// From the end hour on, goals are restored with their done states from the "mb_0",
			// "mb_1" and "mb_2" flags, so finished goals show as checked.
			periodIndex = 2;
			dialog_tx("在下班(放学)后总结自己的一天吧！");
			notePath = externalDirPath + "/Pictures/"+getDate[0]+"+"+periodIndex+".txt";
			String goalInfo = null;
			try
			{
			    goalInfo = readFileData(externalDirPath+"/Music/"+getDate[0]+"目标.txt");
			    JSONObject jsonObject = new JSONObject(goalInfo);
			    int targetNumber = jsonObject.getInt("mbsl");
			    if(targetNumber == 1)
			    {
			    	goalOneCheck.setText(jsonObject.getString("mb0"));
			        goalOneCheck.setVisibility(View.VISIBLE);
			        goalOneCheck.setChecked(jsonObject.getBoolean("mb_0"));
			    }
			    if(targetNumber == 2)
			    {
			    	goalOneCheck.setText(jsonObject.getString("mb0"));
			        goalOneCheck.setVisibility(View.VISIBLE);
			        goalOneCheck.setChecked(jsonObject.getBoolean("mb_0"));
			        goalTwoCheck.setText(jsonObject.getString("mb1"));
			        goalTwoCheck.setVisibility(View.VISIBLE);
			        goalTwoCheck.setChecked(jsonObject.getBoolean("mb_1"));
			    }
			    if(targetNumber == 3)
			    {
			    	goalOneCheck.setText(jsonObject.getString("mb0"));
			        goalOneCheck.setVisibility(View.VISIBLE);
			        goalOneCheck.setChecked(jsonObject.getBoolean("mb_0"));
			        goalTwoCheck.setText(jsonObject.getString("mb1"));
			        goalTwoCheck.setVisibility(View.VISIBLE);
			        goalTwoCheck.setChecked(jsonObject.getBoolean("mb_1"));
			        goalThreeCheck.setText(jsonObject.getString("mb2"));
			        goalThreeCheck.setVisibility(View.VISIBLE);
			        goalThreeCheck.setChecked(jsonObject.getBoolean("mb_2"));
			    }
			}
			catch(Exception e){}
			//读取当前时段的记录
			try{
			    noteEditText.setText(readFileData(notePath));
		    }
		    catch(IOException e)
		    {
			
		    }
		}
    }
	private void dialog_tx(String info)//提示
	{
		new AlertDialog.Builder(this).setTitle("提示").setMessage(info).setPositiveButton("知道了",null).show();
	}
	/**
	 * Asks for the start and end hours and hands both fields to TimeRangeListener.
	 */
	private void dialog(){
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_sjt,null);
		EditText startHourEditText = v.findViewById(R.id.shang);
		EditText endHourEditText = v.findViewById(R.id.xia);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("请输入你的生活时间(24小时制)")
			    .setView(v)
			    .setPositiveButton("确定", new TimeRangeListener(startHourEditText,endHourEditText))
			    .setNegativeButton("取消",new ExitDialogListener());
		    	// Back and taps outside cannot dismiss it, so the user must press OK or Cancel.
		    	builder.setCancelable(false);
	            builder.show();
	}
	// A goal set today is shown, or hidden and still checked once it is done.
	private boolean goalIsSet(CheckBox goal){
		return goal.isShown()||goal.isChecked();
	}
	private void showToast(String str){
		// Uses the application context, so the toast does not hold on to the activity.
		Toast.makeText(getApplicationContext(),str,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Back closes the activity directly; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)//返回逻辑
	{ 

		boolean returnVal;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
		    finish();
		    returnVal = true;
		}
		else
		{
	    	returnVal = super.onKeyDown(keyCode,event);
		}
		return returnVal;
	}
	
	/**
	 * Callers use only the part before the space, the date "yyyy-MM-dd", which names the day's
	 * note, goal and summary files.
	 */
	private String currentTime(){
		String strTimeFormat = "yyyy-MM-dd HH:mm:SS";
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat(strTimeFormat);
		Date date = new Date(currentTime);
		return sdf.format(date);
	}
	
	/**
	 * Creates or truncates the file and writes the whole string. Any exception is swallowed, so
	 * callers never learn that a write failed.
	 */
	public void writeFileData(String path,String str){
		try{ 
			FileWriter fw = new FileWriter(path); 
			fw.write(str);
			fw.flush();      
			fw.close();     
			System.out.println(fw);	
		}catch(Exception e){
			
		}
	}
	/**
	 * A missing file raises FileNotFoundException, an IOException, which callers treat as "no
	 * record". The content is decoded as UTF-8 and read one char at a time while the reader
	 * reports ready.
	 */
	public String readFileData(String path) throws IOException{
		StringBuffer str = new StringBuffer();
	    FileInputStream inputStream = new FileInputStream(path);
	    InputStreamReader inReader = new InputStreamReader(inputStream,"UTF-8");
		while(inReader.ready()){
			str.append((char)inReader.read());
		}
		System.out.println(str.toString());
		inReader.close();
		inputStream.close();

		return str.toString();
	}
}
