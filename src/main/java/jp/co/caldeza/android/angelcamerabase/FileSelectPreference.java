/*
 * Keeps the folder being browsed in mCurrentDir and rebuilds the path text and the list from it on
 * every move through setCurrentDir. onBindDialogView finds the views, wires list taps and the
 * select button to that one method, and only then calls it with the starting folder. setCurrentDir
 * uses mPathView and mListView, so it must not run before they are found. The select button reads
 * mCurrentDir at the time it is pressed, so the stored path is always the folder last entered.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.content.Context;
import android.os.Environment;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Save-folder choice. The dialog lists ".." and the subfolders of the current folder, a tap enters
 * one, and the select button stores the current folder as the preference's string.
 */
public class FileSelectPreference extends DialogPreference {
	/**
	 * The folder on show. List taps replace it, and the select button reads it.
	 */
	File mCurrentDir;
	TextView mPathView;
	ListView mListView;

	public FileSelectPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.file_list_view);
		// The layout's own button selects, so the dialog keeps only its cancel button.
		setPositiveButtonText(null);
		setNegativeButtonText(R.string.file_select_dialog_cancel);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		mPathView = (TextView) view.findViewById(R.id.FileListCurrentPath_TextView);
		mListView = (ListView) view.findViewById(R.id.FileList_ListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String name = (String) parent.getItemAtPosition(position);
				// ".." is only listed when getParentFile is non-null, so the parent used here is
				// never null.
				if (name.equals("..")) {
					setCurrentDir(mCurrentDir.getParentFile());
				} else {
					// Names come from listFiles on this same folder, so joining the name to
					// mCurrentDir gives the full path of the tapped subfolder.
					setCurrentDir(new File(mCurrentDir, name));
				}
			}
		});

		view.findViewById(R.id.FileSelectListOK_Button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String path = mCurrentDir.getPath();
				// Set before the change listener, so that the listener has the last word.
				setSummary(path);
				if (callChangeListener(path)) {
					persistString(path);
				}
				// The dialog closes whether or not callChangeListener accepted the path.
				getDialog().dismiss();
			}
		});

		// Opens on the saved folder, else on external storage.
		String saved = getPersistedString(null);
		setCurrentDir(saved != null ? new File(saved) : Environment.getExternalStorageDirectory());
	}

	void setCurrentDir(File dir) {
		mCurrentDir = dir;
		mPathView.setText(dir.getPath());

		ArrayList<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			names.add("..");
		}
		// listFiles gives null for a folder that cannot be read.
		File[] files = dir.listFiles();
		if (files != null) {
			// Arrays.sort orders File objects by path, so subfolders follow ".." in name order.
			// For example, DCIM, Pictures and note.txt list as "..", DCIM, Pictures, since
			// isDirectory drops the file.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					names.add(file.getName());
				}
			}
		}
		// A new adapter on every move replaces the whole list rather than editing it.
		mListView.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, names));
	}
}
