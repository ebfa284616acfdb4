// Stand-in for the nbsp MaterialFilePicker builder, written for this app: collects the options
// and starts ui.FilePickerActivity for a result. The chosen path comes back to onActivityResult
// with RESULT_OK and the extra "result_file_path".
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

public class MaterialFilePicker {

    private Fragment fragment;
    private Activity activity;
    private int requestCode;
    private boolean searchArquivo;
    private Pattern filter;

    public MaterialFilePicker withFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Where browsing starts: shared external storage ("CARTAO_SD"), the only place offered. */
    public MaterialFilePicker localMemoria(String localMemoria) {
        return this;
    }

    /** true: pick a file matching the filter; false: pick a folder. */
    public MaterialFilePicker searchArquivo(boolean searchArquivo) {
        this.searchArquivo = searchArquivo;
        return this;
    }

    /** Files listed when picking a file must match this pattern by name. */
    public MaterialFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    /** The result goes to the fragment. */
    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_SEARCH_FILE, searchArquivo);
        // A filter must be set before start, which the library does not require.
        intent.putExtra(FilePickerActivity.EXTRA_FILTER, filter.pattern());
        fragment.startActivityForResult(intent, requestCode);
    }
}
