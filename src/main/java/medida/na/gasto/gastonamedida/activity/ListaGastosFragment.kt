/*
 * Shows one month's expenses in a RecyclerView, grouped by category or by date, and lets the user
 * edit, delete, toggle paid state, filter, chart and export them. Loading always goes through
 * ListaGastosTask. It reads the spinner position, stores the grouping, queries GastoDao with
 * dataAtual, tipoGastoPago and categoriasFiltro, then attaches a fresh GastosAdapter. Edit and
 * filter screens report back through onActivityResult, which either patches adapter rows in place
 * or starts a new load. The fragment listens to Dispatcher between onViewCreated and
 * onDestroyView, and any event reloads the list. The host activity must be ListaGastosActivity,
 * since spinner and footer total are read from it by cast.
 */
package medida.na.gasto.gastonamedida.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.Serializable
import java.util.Calendar

import medida.na.gasto.gastonamedida.R
import medida.na.gasto.gastonamedida.adapters.GastosAdapter
import medida.na.gasto.gastonamedida.entidade.CategoriaFiltro
import medida.na.gasto.gastonamedida.entidade.Event
import medida.na.gasto.gastonamedida.entidade.Gasto
import medida.na.gasto.gastonamedida.enums.EnumSimNao
import medida.na.gasto.gastonamedida.enums.EnumTipoAgrupamento
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao
import medida.na.gasto.gastonamedida.enums.GastoPago
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados
import medida.na.gasto.gastonamedida.interfaces.Dispatcher
import medida.na.gasto.gastonamedida.interfaces.InterfaceAcoesAdapterSimples
import medida.na.gasto.gastonamedida.interfaces.Item
import medida.na.gasto.gastonamedida.interfaces.ListenerAtualizaLista
import medida.na.gasto.gastonamedida.persistencia.GastoDao
import medida.na.gasto.gastonamedida.persistencia.TipoOrdenacaoDaoSqlite
import medida.na.gasto.gastonamedida.util.UtilDatas
import medida.na.gasto.gastonamedida.util.UtilExportacao
import medida.na.gasto.gastonamedida.util.UtilMessage

/**
 * Receives list refresh events as a ListenerAtualizaLista and row clicks and context menu picks
 * from GastosAdapter as an InterfaceAcoesAdapterSimples.
 */
class ListaGastosFragment : Fragment(), ListenerAtualizaLista, InterfaceAcoesAdapterSimples {

    /**
     * Set to true when the host activity was started with an ID_GASTO extra above zero.
     */
    private var isNotificacao = false
    private val isOpenActivity = true
    /**
     * Replaced on every load by onPostExecute, which is why most methods read it again from
     * mRecyclerView.adapter before using it.
     */
    private var adapter: GastosAdapter? = null
    /**
     * Written on the background thread in doInBackground, then read on the main thread in
     * onPostExecute and by the export; it holds group headers as well as expenses.
     */
    private var mListGastos: ArrayList<Item>? = null
    private var mRecyclerView: RecyclerView? = null
    private var mToolbarBottom: Toolbar? = null
    private var spinner: AppCompatSpinner? = null
    private var mFloatingActionButton: FloatingActionButton? = null


    /**
     * Dados para o filtro
     */
    private var categoriasFiltro: ArrayList<CategoriaFiltro>? = null
    /**
     * Paid-state filter passed to both DAO queries and sent to FiltroActivity so that screen opens
     * with the current choice.
     */
    private var tipoGastoPago: GastoPago? = null

    /**
     * Adapter position of the row sent to CadastroGastoActivity; onActivityResult uses it to find
     * that row again, so the list must not be reloaded in between.
     */
    private var positionGastoAlterar: Int = 0

    /**
     * Progresbar
     */
    private var mProgressView: View? = null
    private var mDadosFormView: View? = null

    /**
     * Task para buscar gastos
     */
    private var mListaGastosTask: ListaGastosTask? = null
    /**
     * Month being listed. It is set from the arguments in onCreate and reset to now when opened
     * from a notification. It is cloned before each query so the DAO gets its own copy.
     */
    var dataAtual: Calendar? = null

    /**
     * The grouping stored here is the same one kept in the companion field, which ListaGastosTask
     * sets on each load.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("POSICAO", enumTipoAgrupamento)
        super.onSaveInstanceState(outState)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.lista_gastos_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With the instance retained, fields such as the filters survive a configuration change,
        // which is why the two defaults below only fill values that are still null.
        setRetainInstance(true)
        // T is the starting paid filter until the filter screen returns another one; a view made
        // again keeps the filter in force.
        tipoGastoPago = tipoGastoPago ?: GastoPago.T
        inicializaToolbar()
        inicializaRecyclerView()
        inicializaFloatingActionButton()
        inicializaViews()
        // An empty list, not null, reaches the DAO and FiltroActivity until the filter screen
        // returns a selection.
        categoriasFiltro = categoriasFiltro ?: ArrayList()
        // Paired with removeListener in onDestroyView, so each created view registers exactly
        // once.
        Dispatcher.getInstance().addListener(this)
        // Must run after inicializaViews: the task's onPreExecute calls showProgress, which
        // dereferences the progress and list containers.
        buscaGastos()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onOptionsItemSelected to receive the export, chart and filter items.
        setHasOptionsMenu(true)
        // Arguments come from newInstance under ARG_PARAM1; without them the shared root date from
        // UtilDatas is used.
        if (arguments != null) {
            dataAtual = arguments!!.getSerializable(ARG_PARAM1) as Calendar
        } else {
            dataAtual = UtilDatas.getDataSistemaRoot()
        }
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * Método dos dados da activity
     */
    private fun buscaGastos() {
        //Spinner
        spinner = (activity as ListaGastosActivity).spinner
        //É notificação?
        if (activity!!.intent.getLongExtra("ID_GASTO", 0) > 0) {
            // From a notification, the shared root date and dataAtual are both moved to today.
            // This overrides whatever month onCreate took from the arguments, so the current month
            // is listed.
            isNotificacao = true
            UtilDatas.setDataSistemaRoot(Calendar.getInstance())
            dataAtual = Calendar.getInstance()
        }
        //Executa thread
        mListaGastosTask = ListaGastosTask()
        // spinner must already be set here, because onPreExecute reads its selected position.
        mListaGastosTask!!.execute()
    }


    /**
     * Inicializa toolbar
     */
    fun inicializaToolbar() {
        // Looked up in the activity layout, not the fragment view; marcarPagoNaoPago uses it as
        // the snackbar anchor.
        mToolbarBottom = activity!!.findViewById(R.id.inc_toolbar_bottom) as Toolbar
    }

    /**
     * Inicializa views
     */
    fun inicializaViews() {
        // If the view is not there, both containers stay null and a later showProgress call would
        // fail on them.
        if (view != null) {
            mProgressView = view!!.findViewById(R.id.my_progress)
            mDadosFormView = view!!.findViewById(R.id.fl_reclicler)
        }
    }


    fun inicializaFloatingActionButton() {
        // The button belongs to the activity; the scroll listener below hides and shows it.
        mFloatingActionButton = activity!!.findViewById(R.id.fab_novo_gasto) as FloatingActionButton
    }

    /**
     * Inicializa o RecyclerView e esconde o botão flutuante durante a rolagem
     */
    fun inicializaRecyclerView() {
        mRecyclerView = view!!.findViewById(R.id.rv_list_gastos) as RecyclerView
        mRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // && binds tighter than ||, so any downward scroll hides the button, and an upward
                // one hides it only while it is shown. For example, dy = 8 always hides, and dy =
                // -8 hides only if isShown.
                if (dy > 0 || dy < 0 && mFloatingActionButton!!.isShown)
                    mFloatingActionButton!!.hide()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The button comes back once scrolling has fully stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFloatingActionButton!!.show()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.exportar_gasto) {
            exportarXls()
            return true
        }

        if (R.id.gerar_grafico == itemId) {
            // The chart screen gets the same month under the filter screen's date key.
            val intent = Intent(activity, GraficoGastosActivity2::class.java)
            intent.putExtra(FiltroActivity.DATA_FILTRO, dataAtual)
            startActivity(intent)
            return true
        }
        if (itemId == R.id.menu_id_filtro) {
            val intent = Intent(activity, FiltroActivity::class.java)
            // ORIGEM[0] tells FiltroActivity the request comes from this expense list.
            intent.putExtra(FiltroActivity.ORIGEM_FILTRO, FiltroActivity.ORIGEM[0])
            intent.putExtra(FiltroActivity.DATA_FILTRO, dataAtual)
            intent.putExtra(FiltroActivity.CATEGORIAS_FILTRO, categoriasFiltro)
            intent.putExtra(FiltroActivity.TIPO_FILTRO, tipoGastoPago)
            // The FILTRO request code (4) routes the answer to the filter branch of
            // onActivityResult, which replaces both filters and reloads.
            startActivityForResult(intent, FILTRO)
            return true
        }
        return super.onOptionsItemSelected(item)
    }



    /**
     * Without WRITE_EXTERNAL_STORAGE, it asks for the permission, after a rationale dialog if
     * Android says one is due, using request code 1. It exports at once only when the permission
     * is already held.
     */
    internal fun exportarXls() {
        val hasPermissao = ContextCompat.checkSelfPermission(
            activity!!,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        //Se não tem permissão, verifica se precisa exibir uma mensagem explicando a permissão
        if (!hasPermissao) {
            // True when the user has refused before without choosing not to be asked again; the
            // dialog cannot be cancelled, so only OK dismisses it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder(activity!!)
                    .setTitle(resources.getString(R.string.aviso))
                    .setMessage(resources.getString(R.string.motivo_permission))
                    .setCancelable(false)
                    .setPositiveButton(
                        resources.getString(R.string.mdtp_ok)
                    ) { dialog, which ->
                        ActivityCompat.requestPermissions(
                            activity!!,
                            arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            1
                        )
                    }
                    .show()
            } else {
                //Permissão ainda não pedida. Solicitar permissão.
                ActivityCompat.requestPermissions(
                    activity!!,
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
            }
        }


        //Se tem permissão, pode criar o xls
        if (hasPermissao) {
            executaExportarXls()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        // Code 1 is the one used by both permission requests in exportarXls.
        when (requestCode) {
            1 -> {
                // An empty result array, as when the request is interrupted, falls into the denied
                // branch.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //GRANTED - permissão foi concedida.
                    executaExportarXls()
                } else { //DENIED - permissão foi negada.
                    val toast = Toast.makeText(
                        activity,
                        resources.getString(R.string.permissao_xls_negada),
                        Toast.LENGTH_SHORT
                    )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
        }
    }

    /**
     * Executa o BackGround para gerar o xls
     */
    fun executaExportarXls() {
        // Exports mListGastos as last loaded by ListaGastosTask, so the spreadsheet follows the
        // month, filter and grouping on screen.
        val dao = GastoDao(activity)
        val CalendarTemp = dataAtual!!.clone() as Calendar
        UtilExportacao.exportToExcelGastos(mListGastos, activity)
    }


    /**
     * editarGasto
     */
    fun editarGasto(position: Int) {
        adapter = mRecyclerView!!.adapter as GastosAdapter?
        val g = adapter!!.getGasto(position)
        // The shared root date is set to the listed month before the edit screen opens.
        UtilDatas.setDataSistemaRoot(dataAtual)
        val intent = Intent(activity, CadastroGastoActivity::class.java)
        intent.putExtra("EDITAR", g as Serializable)
        // Remembered for onActivityResult, which applies the edit or deletion to this row.
        positionGastoAlterar = position
        // Request code 2: result code 2 carries the changed expense under ALTERADO, and result
        // code 3 carries a deleted one under DELETAR.
        startActivityForResult(intent, 2)
    }

    /**
     * Pede confirmação e exclui o gasto
     */
    fun excluirGasto(positionExcluir: Int) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(resources.getString(R.string.aviso_excluir_gasto))
        // A replicated expense gets a message warning that its copies are deleted too, matching
        // the branch in deletarGasto.
        if (EnumSimNao.SIM.equals(adapter!!.getGasto(positionExcluir).registroFoiRepeido)) {
            builder.setMessage(resources.getString(R.string.confirma_exclusao_gastos_replicados))
        } else {
            builder.setMessage(resources.getString(R.string.confirma_exclusao_gasto))
        }
        builder.setNegativeButton(resources.getString(R.string.nao), null)
            .setPositiveButton(resources.getString(R.string.sim_desejo),
                DialogInterface.OnClickListener { dialog, which ->
                    val gasto = adapter!!.getGasto(positionExcluir)
                    // The expense is read again by position when the user confirms, so the
                    // position must still be valid at that moment.
                    deletarGasto(gasto.id, positionExcluir)
                })
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Marcar e desmarcar item como pago ou não pagao
     */
    fun marcarPagoNaoPago(positionGastoAlterar: Int) {
        // Toggles between S and N; any value other than S, T included, becomes S.
        adapter = mRecyclerView!!.adapter as GastosAdapter?
        val g = adapter!!.getGasto(positionGastoAlterar)
        if (GastoPago.S.equals(g.gastoPago))
            adapter!!.getGasto(positionGastoAlterar).gastoPago = GastoPago.N
        else
            adapter!!.getGasto(positionGastoAlterar).gastoPago = GastoPago.S

        //Update dados
        val dao = GastoDao(activity)
        try {
            // If saving fails, the in-memory change is kept and the row is still redrawn, with
            // only a snackbar reporting the error.
            dao.alterar(adapter!!.getGasto(positionGastoAlterar))
        } catch (e: Exception) {
            e.printStackTrace()
            UtilMessage.showSnackBarSimplesLong(mToolbarBottom, resources.getString(R.string.erro) + " " + e.message)
        }
        adapter!!.notifyItemChanged(positionGastoAlterar)
        // Refreshes the footer total held by the host activity.
        calcularValorTotal()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && resultCode == 2) {
            // Only the same month and year is patched in place below; any other month reloads
            // through executaBuscaGasto.
            val g = data!!.getSerializableExtra("ALTERADO") as Gasto

            adapter = mRecyclerView!!.adapter as GastosAdapter?

            /**
             * Alterar a data
             */
            val mes = g.dataGasto!!.get(Calendar.MONTH)
            //Mês e ano iguais
            if (mes == dataAtual!!.get(Calendar.MONTH) && g.dataGasto!!.get(Calendar.YEAR) == dataAtual!!.get(Calendar.YEAR)) {
                //Se encontrou o mes no adapter, realiza as alterações
                if (adapter != null) {
                    //Obtem o objeto que deseja alterar um valor
                    if (null != adapter!!.getGasto(positionGastoAlterar)) {
                        // The old and new dates are compared as UtilDatas strings before the next
                        // lines overwrite the row's date.
                        val mesmoDia = UtilDatas.converteDataString(adapter!!.getGasto(positionGastoAlterar).dataGasto) == UtilDatas.converteDataString(g.dataGasto)
                        // The adapter's own object is changed, so the visible row updates without
                        // a new query.
                        adapter!!.getGasto(positionGastoAlterar).gastoPago = g.gastoPago
                        adapter!!.getGasto(positionGastoAlterar).dataGasto = g.dataGasto
                        adapter!!.getGasto(positionGastoAlterar).descricao = g.descricao
                        adapter!!.getGasto(positionGastoAlterar).valor = g.valor
                        // With the category unchanged the edited row is updated in place; a
                        // changed category moves the expense to another group, and a series
                        // changed with "alterar todos" (its copies point at their master) changes
                        // other rows too, so the whole list is reloaded. So does a changed day in
                        // a list grouped by date.
                        if (adapter!!.getGasto(positionGastoAlterar).categoria.dsecricao == g.categoria.dsecricao
                            && (mesmoDia || enumTipoAgrupamento == EnumTipoAgrupamento.POR_CATEGORIA)
                            && g.idOriginalRegestroRepetido == null) {
                            // Category is copied only after the comparison above has used the old
                            // one.
                            adapter!!.getGasto(positionGastoAlterar).categoria = g.categoria
                            // Redraws every row, not only the edited one.
                            adapter!!.notifyDataSetChanged()
                            calcularValorTotal()
                        } else {
                            // Full reload for a category change, a day change in date grouping, or
                            // an expense that belongs to a series.
                            mListaGastosTask = ListaGastosTask()
                            mListaGastosTask!!.execute()
                        }
                    }
                }
            } else {
                // moved to another month or year: it leaves this month's list
                executaBuscaGasto()
            }
        } else if (requestCode == 2 && resultCode == 3) {// Excultado na Activity a exclusão do gasto
            // The edit screen reports a deletion; the row to remove is the one remembered in
            // editarGasto.
            val g = data!!.getSerializableExtra("DELETAR") as Gasto
            deletarGasto(g.id, positionGastoAlterar)
        } else if (requestCode == 3 && resultCode == 3) {
            // Request and result code 3 together only trigger a reload.
            mListaGastosTask = ListaGastosTask()
            mListaGastosTask!!.execute()
        } else if (requestCode == FILTRO && resultCode == Activity.RESULT_OK) { //Modifiquei o fitro
            // The returned category selection always replaces the current one.
            categoriasFiltro = data!!.getSerializableExtra(FiltroActivity.CATEGORIAS_FILTRO) as ArrayList<CategoriaFiltro>
            // The paid filter is kept when the filter screen sends none back.
            if (data.getSerializableExtra(FiltroActivity.TIPO_FILTRO) != null)
                tipoGastoPago = data.getSerializableExtra(FiltroActivity.TIPO_FILTRO) as GastoPago
            mListaGastosTask = ListaGastosTask()
            mListaGastosTask!!.execute()
        }
    }

    /**
     * Deletar Gasto
     */
    private fun deletarGasto(id: Long?, position: Int) {
        adapter = mRecyclerView!!.adapter as GastosAdapter?
        try {
            // Read before removal: the header update posted below still needs its category and
            // date.
            val gastoRemove = adapter!!.getGasto(position)
            val dao = GastoDao(activity)
            if (EnumSimNao.SIM.equals(gastoRemove.registroFoiRepeido)) {
                // For a replicated expense, its copies are deleted first, then the expense itself
                // by id.
                dao.deletarTodosGastosReplicados(id)
            }
            dao.excluir(id)
            // Removing the row shifts every later position down by one.
            adapter!!.removeListItem(position)
            // Posted to the main looper so header totals are recomputed after the removal above
            // has been handled. Because of this, calcularValorTotal below runs before the headers
            // change.
            Handler().post {

                // Scans for the header of the removed expense's group; break stops at the first
                // match.
                for (i in 0..adapter!!.getItemCount() - 1) {

                    if (adapter!!.getItemViewType(i) == GastosAdapter.TYPE_HEADER) {
                        val cdAgr = adapter!!.getCabecalhoDivisor(i)
                        // Position 0 takes the category branch, matching headers by category
                        // description. Any other value matches headers against the expense date
                        // formatted by UtilDatas.
                        if (spinner!!.getFirstVisiblePosition() == 0) {
                            if (cdAgr.descricao == gastoRemove.categoria.dsecricao) {
                                cdAgr.valorCategoria =
                                    adapter!!.calcularValorCategoria(cdAgr.descricao)
                                // A total of zero means the group has no expenses left, so its
                                // header is removed too.
                                if (cdAgr.getValorCategoria()!!.toDouble() == 0.0) {
                                    adapter!!.removeListItem(i)
                                }
                                adapter!!.notifyItemChanged(i)
                                break
                            }
                        } else {
                            if (cdAgr.descricao == UtilDatas.converteDataString(
                                    gastoRemove
                                        .dataGasto
                                )
                            ) {
                                cdAgr.valorCategoria =
                                    adapter!!.calcularValorCategoriaData(cdAgr.descricao)
                                if (cdAgr.getValorCategoria()!!.toDouble() == 0.0) {
                                    adapter!!.removeListItem(i)
                                }
                                adapter!!.notifyItemChanged(i)
                                break
                            }
                        }
                    }
                }


                if (EnumSimNao.SIM.equals(gastoRemove.registroFoiRepeido)) {
                    // Deleting a replicated expense also deletes its copies, some of them maybe in
                    // this month: every list reloads, this one too.
                    Dispatcher.getInstance().dispatchEvent(Event("AtualizarLista"))
                }
            }
            // Snackbar anchor is lista_gastos2 in the activity layout.
            UtilMessage.showSnackBarSimplesLong(activity!!.findViewById(R.id.lista_gastos2), resources.getString(R.string.item_excluido))
            calcularValorTotal()
        } catch (dados: ErroaAoGravarDados) {
            UtilMessage.showSnackBarSimplesLong(activity!!.findViewById(R.id.lista_gastos2),
                resources.getString(R.string.erro_exlcuir) + " " + dados.message)
        } catch (e: Exception) {
            UtilMessage.showSnackBarSimplesLong(activity!!.findViewById(R.id.lista_gastos2),
                resources.getString(R.string.erro_exlcuir) + " " + e.message)
        }
    }

    /**
     * Tarefa que vai fazer a consulta pela lista de gastos
     */
    @SuppressLint("StaticFieldLeak")
    private inner class ListaGastosTask : AsyncTask<Unit, Unit, Unit>() {
        /**
         * Copied on the main thread in onPreExecute so doInBackground never touches the spinner.
         */
        private var positionSpinner: Int = 0

        override fun onPreExecute() {
            super.onPreExecute()
            showProgress(true)
            positionSpinner = spinner!!.selectedItemPosition
        }

        override fun doInBackground(vararg params: Unit): Unit? {

            //Par continuar no mesmo config
            val daoOrdenacao = TipoOrdenacaoDaoSqlite(activity)
            // Position 0 means POR_CATEGORIA, anything else POR_DATA; the value goes into the
            // companion field shared by every instance.
            enumTipoAgrupamento = if (positionSpinner == 0) EnumTipoAgrupamento.POR_CATEGORIA else EnumTipoAgrupamento.POR_DATA
            try {
                // Saves the grouping for the expense operation; a failure here is ignored and the
                // load goes on.
                daoOrdenacao.alterar(EnumTipoOperacao.GASTO, enumTipoAgrupamento)
            } catch (e: Exception) {
            }

            val dao = GastoDao(activity)
            val CalendarTemp = dataAtual!!.clone() as Calendar
            if (positionSpinner == 0) {
                // Same month, paid filter and category filter for both groupings; only the DAO
                // query differs.
                mListGastos = dao.listarNew(CalendarTemp, tipoGastoPago, categoriasFiltro)
            } else {
                mListGastos = dao.listarNewAgruptoData(CalendarTemp, tipoGastoPago, categoriasFiltro)
            }
            return null
        }

        /**
         * Runs on the main thread and builds a new adapter each time, so earlier adapter
         * references become stale.
         */
        override fun onPostExecute(aVoid: Unit?) {
            //Set do Adapter
            adapter = GastosAdapter(activity!!, mListGastos, if (positionSpinner == 0) EnumTipoAgrupamento.POR_CATEGORIA else EnumTipoAgrupamento.POR_DATA)
            val linearLayoutManager = LinearLayoutManager(activity)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            // Routes row clicks and context menu picks back to this fragment.
            adapter!!.setInterfaceAcoesAdapterSimples(this@ListaGastosFragment)
            mRecyclerView!!.removeAllViews()
            mRecyclerView!!.layoutManager = linearLayoutManager
            mRecyclerView!!.adapter = adapter

            calcularValorTotal()
            showProgress(false)
            // Clearing the field marks that no load is running, which is what executaBuscaGasto
            // and onDestroyView check.
            mListaGastosTask = null

            // An empty result hides the list and shows the textRegistro message instead.
            if (mListGastos!!.size > 0) {
                (view!!.findViewById(R.id.textRegistro) as TextView).visibility = View.GONE
                mRecyclerView!!.visibility = View.VISIBLE
            } else {
                (view!!.findViewById(R.id.textRegistro) as TextView).visibility = View.VISIBLE
                mRecyclerView!!.visibility = View.GONE
            }

            super.onPostExecute(aVoid)
        }

    }

    /**
     * Cancela objeto AsyncTask
     */
    override fun onDestroyView() {
        // A cancelled AsyncTask does not run onPostExecute, so a load still running cannot touch
        // views being destroyed.
        if (mListaGastosTask != null) {
            mListaGastosTask!!.cancel(true)
            mListaGastosTask = null
        }
        Dispatcher.getInstance().removeListener(this)
        super.onDestroyView()
    }

    /**
     * Executa a busca dos gastos
     */
    fun executaBuscaGasto() {
        // Any load still running is cancelled first, so only the newest result reaches the screen.
        if (mListaGastosTask != null) {
            mListaGastosTask!!.cancel(true)
            mListaGastosTask = null
        }
        mListaGastosTask = ListaGastosTask()
        mListaGastosTask!!.execute()
    }

    /**
     * Implementação do Dispatcher
     * @param event
     */
    override fun receivedEvent(event: Event) {
        // Every event reloads, whatever its name.
        executaBuscaGasto()
    }


    /**
     * Evento clique
     * @param view
     * @param position
     */
    override fun onClickListener(view: View, position: Int) {
        // Tapping a row opens it for editing.
        editarGasto(position)
    }

    /**
     * Evento direito
     * @param item
     * @param linhaSelecionada
     */
    override fun onMenuItemClick(item: MenuItem, linhaSelecionada: Int) {
        when (item.itemId) {
            // Both paid items call the same toggle, so the result depends on the current state,
            // not on which item was picked.
            R.id.marcar_pago -> {
                marcarPagoNaoPago(linhaSelecionada)
            }
            R.id.marcar_nao_pago -> {
                marcarPagoNaoPago(linhaSelecionada)
            }
            R.id.editar_gasto -> {
                editarGasto(linhaSelecionada)
            }
            R.id.excluir_gasto -> {
                excluirGasto(linhaSelecionada)
            }
            else -> {}
        }
    }

    /**
     * Get adapter
     * @return GastosAdapter
     */
    fun getAdapter(): GastosAdapter? {
        // Returns null until the first load has attached an adapter.
        return if (mRecyclerView != null
            && mRecyclerView!!.adapter != null
        ) mRecyclerView!!.adapter as GastosAdapter else null
    }


    /**
     * The footer total lives in the host activity; this cast requires ListaGastosActivity as the
     * host.
     */
    fun calcularValorTotal() {
        (activity as ListaGastosActivity).atualizaValorRodape()
    }


    /**
     * Shows or hides the progress UI and the list.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private fun showProgress(show: Boolean) {
        // From API 13 both views fade over the platform short animation time. Visibility is set at
        // once and again when each animation ends. Older versions only switch visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
            mDadosFormView!!.visibility = if (show) View.GONE else View.VISIBLE
            mDadosFormView!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (show) 0 else 1).toFloat()
            ).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mDadosFormView!!.visibility = if (show) View.GONE else View.VISIBLE
                }
            })

            mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
            mProgressView!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (show) 1 else 0).toFloat()
            ).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        } else {
            mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
            mDadosFormView!!.visibility = if (show) View.GONE else View.VISIBLE
        }
    }


    /**
     * Fields here are shared by all instances of the fragment, not kept per screen.
     */
    companion object {

        /**
         * Flag para manipular o spinner de agrupamento lista
         */
        private var enumTipoAgrupamento: EnumTipoAgrupamento? = null


        //Verifica se retornou do filtro da tela
        private var FILTRO: Int = 4
        /**
         * Bundle key written by newInstance and read in onCreate.
         */
        private val ARG_PARAM1 = "param1"


        /**
         * The given month is stored in the arguments, so onCreate uses it instead of the shared
         * root date.
         */
        fun newInstance(data: Calendar): ListaGastosFragment {
            val fragment = ListaGastosFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_PARAM1, data)
            fragment.setArguments(bundle)
            return fragment
        }
    }

}
