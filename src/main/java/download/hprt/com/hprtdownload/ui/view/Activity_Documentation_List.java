/*
 * Lets the user pick a firmware file from external storage and hands its path back to the calling
 * screen. onCreate starts a worker thread that walks storage recursively and collects paths ending
 * in ".dfu", ".DFU" or ".bin", but only when the "FileType" extra is "Text". The worker sorts
 * those paths newest first into name and signals handler, which closes the progress dialog and
 * builds the list rows through getlist. The search button rebuilds name from allfile by substring
 * match. Tapping a row returns name at that position as the "filePath" result, so rows and name
 * must stay in the same order.
 */
package download.hprt.com.hprtdownload.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import download.hprt.com.hprtdownload.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import util.ViewUtil;

/**
 * ClassName: Activity_Documentation_List
 * Description :Select file
 */
public class Activity_Documentation_List extends Activity {

	private ListView listV = null;

	private List<File> list = null;

	private List<File> Alist = null;

	private ProgressDialog dialog = null;
	private String str_text_printname_bar = null;// Set the title

	private ImageView btnSystemOption = null;

	private LinearLayout laySplite = null;

	private File txtFile = null;// Set the current file

	private String FileFilterList = "";// File selection

	private ImageView btnUrl;

	private Button btnAllFile;

	private Button btnFileManager;

	private String sViewType = "";// View type

	private String sFileType = "";

	private int paperHeight;// Page height

	private int paperWidth;// Page width

	private int m_count;

	private ProgressDialog progressDialog;

	private Context thisCon;

	private Context thisContext = null;

	private static final String PREFS_NAME = "MyPrefsFile";
	private ArrayList<HashMap<String, String>> PicList = new ArrayList<HashMap<String, String>>();
	private String strConnectLastPrinter = "";// Last connected printer name
	private String strIsQuicklyPrint = "";
	private static File presentFile;
	private ArrayList<HashMap<String, Object>> recordItem;
	SimpleAdapter adapter;
	/**
	 * Paths currently shown, in row order; onItemClick indexes into it directly, so every change
	 * must be followed by getlist.
	 */
	ArrayList<String> name;
	/**
	 * Every matching path found by the scan, in scan order rather than date order; the search
	 * filter always starts from this full set.
	 */
	ArrayList<String> allfile;
	private EditText txtWebUrl;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_documentation_list);
		name = new ArrayList<String>();
		allfile = new ArrayList<String>();

		txtWebUrl = findViewById(R.id.txtWebUrl);
		btnUrl = findViewById(R.id.btnUrl);
		btnUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sTxt = txtWebUrl.getText().toString();
				// Empty search text leaves the current list untouched; it does not restore the
				// full list.
				if("".equals(sTxt)){
					return;
				}
				// Filtering matches anywhere in the full path and is case-sensitive, e.g. "fw"
				// keeps "/storage/fw/a.bin". Results come out in scan order, not newest first.
				name.clear();
				for (int i = 0; i < allfile.size(); i++) {
					if(allfile.get(i).contains(sTxt)){
						name.add(allfile.get(i));
					}
				}
				getlist();// List file
			}
		});
		Bundle bundle = this.getIntent().getExtras();
		// The file type decides both which files the scan keeps and whether tapping a row returns
		// a result.
		sFileType = bundle.getString("FileType");// Get File type
		listV = this.findViewById(R.id.list);
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if("Text".equals(sFileType)){
					Intent intent = new Intent();
					intent.putExtra("filePath",name.get(position));
					setResult(0,intent);
					finish();
				}
			}
		});
		thisContext = this.getApplicationContext();
		// Read data
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("printer_name", "");
		// With no mounted external storage no scan starts, no dialog shows and the list stays
		// empty.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final File[] files = Environment.getExternalStorageDirectory().listFiles();
			// The dialog is assigned before the worker starts, so handler always has a dialog to
			// dismiss when the scan ends.
			mProgressDialog = ProgressDialog.show(Activity_Documentation_List.this, null,"正在查找文件...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					getFileName(files);
					// FileInfo pairs each path with its modification time so the sort can reorder
					// paths without touching the file system again.
					ArrayList<FileInfo> result = new ArrayList<FileInfo>();
					for (int i = 0; i < allfile.size(); i++) {
						File file = new File(allfile.get(i));
						FileInfo info = new FileInfo();
						info.name = file.getName();
						info.path = file.getPath();
						info.lastModified = file.lastModified();
						result.add(info);
					}
					try {
						// Sort by the last modified in reverse chronological order.
						Collections.sort(result, new FileComparator());
					} catch (Exception e) {
						// If sorting throws, the list is still published in whatever order result
						// holds.
						Log.e("QX", "Activity_Documentation_List->"+e.getMessage());
					}
					for (int i = 0; i < result.size(); i++) {
						name.add(result.get(i).path);
					}
					// The message code is not checked; any message to handler ends the wait and
					// shows the list.
					handler.sendEmptyMessage(0x110);
				}
			}).start();
		}
		ImageView ivBack = findViewById(R.id.iv_back);
		ViewUtil.viewVisible(ivBack,true);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Created in onCreate, dismissed by handler when the scan ends and again in onDestroy.
	 */
	private ProgressDialog mProgressDialog;

	private void getFileName(File[] files) {
		// listFiles returns null for unreadable folders, so the null check ends that branch of the
		// walk.
		if (files != null){
			for (File file : files) {
				if (file.isDirectory()){
					getFileName(file.listFiles());
				} else{
					String name = file.getName();
					// Only lowercase ".bin" matches, while ".dfu" matches in both cases; "a.Bin"
					// is skipped. For any other file type nothing is collected.
					if ("Text".equals(sFileType) && (name.endsWith(".dfu") || name.endsWith(".bin") || name.endsWith(".DFU"))){
						allfile.add(file.getPath());
					}
				}
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the dialog and
	 * ListView after the worker finishes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			getlist();
		}
	};

	private void getlist() {
		// A new row list and adapter are built on every call, replacing the previous list contents
		// entirely.
		recordItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < name.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			File file = new File(name.get(i));
			String fileName = file.getName();
			// Every row gets the same icon; the keys "pic" and "name" map by array position to
			// R.id.picture and R.id.text.
			map.put("pic", R.drawable.text);
			map.put("name", fileName);
			recordItem.add(map);
		}
		adapter = new SimpleAdapter(thisContext, recordItem,
				R.layout.file_item_pictures,// Display style
				new String[] { "pic", "name" }, new int[] {
				R.id.picture, R.id.text });

		listV.setAdapter(adapter);
	}

	class FileInfo {
		String name;
		String path;
		long lastModified;
	}

	/**
	 * Newest first: the larger lastModified sorts earlier, so 2000 against 1000 gives -1, and
	 * equal times give 0.
	 */
	public class FileComparator implements Comparator<FileInfo> {
		@Override
		public int compare(FileInfo file1, FileInfo file2) {
			// Arguments are swapped relative to natural order to put the newest file first.
			return Long.compare(file2.lastModified, file1.lastModified);
		}
	}

	@Override
	protected void onDestroy() {
		// A scan still running finds its dialog already closed when it ends.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		unregisterReceiver(this);
		super.onDestroy();
	}

	private void unregisterReceiver(Activity_Documentation_List list) {
	}

}
