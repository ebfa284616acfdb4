package medida.na.gasto.gastonamedida.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

import medida.na.gasto.gastonamedida.R;

/**
 * One page of the month pager: the summary of the month it was created for.
 */
public class ResumoFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";

    private Calendar dataAtual;

    public static ResumoFragment newInstance(Calendar data) {
        ResumoFragment fragment = new ResumoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataAtual = (Calendar) getArguments().getSerializable(ARG_PARAM1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resumo, container, false);
    }

    public Calendar getDataAtual() {
        return dataAtual;
    }
}
