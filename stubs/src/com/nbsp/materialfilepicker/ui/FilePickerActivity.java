// Stand-in for the nbsp MaterialFilePicker's picker screen, written for this app: a plain
// Activity with its UI built in code, listing folders of shared external storage. It returns
// either the current folder ("Selecionar esta pasta") or a tapped file matching the filter,
// under the extra "result_file_path".
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String RESULT_FILE_PATH = "result_file_path";
    public static final String EXTRA_SEARCH_FILE = "search_file";
    public static final String EXTRA_FILTER = "filter";

    private boolean searchFile;
    private Pattern filter;
    private File root;
    private File current;
    private final List<File> entries = new ArrayList<>();
    private TextView pathView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        searchFile = intent.getBooleanExtra(EXTRA_SEARCH_FILE, false);
        filter = Pattern.compile(intent.getStringExtra(EXTRA_FILTER));
        root = Environment.getExternalStorageDirectory();

        setTitle(searchFile ? "Selecionar arquivo" : "Selecionar pasta");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        pathView = new TextView(this);
        layout.addView(pathView);
        if (!searchFile) {
            Button select = new Button(this);
            select.setText("Selecionar esta pasta");
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnPath(current);
                }
            });
            layout.addView(select);
        }
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);

        show(root);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File chosen = entries.get(position);
        if (chosen.isDirectory())
            show(chosen);
        else
            returnPath(chosen);
    }

    @Override
    public void onBackPressed() {
        if (!isRoot(current))
            show(current.getParentFile());
        else
            super.onBackPressed();
    }

    private void show(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        List<String> labels = new ArrayList<>();
        if (!isRoot(dir)) {
            entries.add(dir.getParentFile());
            labels.add(".. (voltar)");
        }
        File[] files = dir.listFiles();
        if (files == null) {
            Toast.makeText(this, "Pasta não acessível", Toast.LENGTH_SHORT).show();
            files = new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory())
                    return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File f : files) {
            if (f.getName().startsWith("."))
                continue;
            if (f.isDirectory()) {
                entries.add(f);
                labels.add(f.getName() + "/");
            } else if (searchFile && filter.matcher(f.getName()).matches()) {
                entries.add(f);
                labels.add(f.getName());
            }
        }
        adapter.clear();
        adapter.addAll(labels);
    }

    private void returnPath(File file) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getAbsolutePath()));
        finish();
    }

    private boolean isRoot(File dir) {
        return dir.getAbsolutePath().equals(root.getAbsolutePath());
    }
}
