/*
 * Shows one month's incomes in a RecyclerView, grouped by category or by date according to the
 * host activity's spinner, and lets the user edit, delete, mark received, filter, chart and export
 * them. Each load runs in ListaReceitasTask: the spinner position is read on the UI thread, the
 * DAO is queried in the background with a copy of dataAtual and the category filters, and a new
 * ReceitasAdapter is built back on the UI thread. Edits and deletions return through
 * onActivityResult and either patch the adapter's items in place or start a fresh load, and any
 * Dispatcher event also reloads. The host must be ListaReceitasActivity, whose spinner and footer
 * total are used, and the grouping last loaded is kept in a companion field shared by every
 * instance.
 */
package medida.na.gasto.gastonamedida.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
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

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar

import medida.na.gasto.gastonamedida.R
import medida.na.gasto.gastonamedida.adapters.ReceitasAdapter
import medida.na.gasto.gastonamedida.entidade.CategoriaFiltro
import medida.na.gasto.gastonamedida.entidade.Event
import medida.na.gasto.gastonamedida.entidade.Receita
import medida.na.gasto.gastonamedida.enums.EnumSimNao
import medida.na.gasto.gastonamedida.enums.EnumTipoAgrupamento
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados
import medida.na.gasto.gastonamedida.interfaces.Dispatcher
import medida.na.gasto.gastonamedida.interfaces.InterfaceAcoesAdapterSimples
import medida.na.gasto.gastonamedida.interfaces.Item
import medida.na.gasto.gastonamedida.interfaces.ListenerAtualizaLista
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao
import medida.na.gasto.gastonamedida.persistencia.TipoOrdenacaoDaoSqlite
import medida.na.gasto.gastonamedida.util.UtilDatas
import medida.na.gasto.gastonamedida.util.UtilExportacao
import medida.na.gasto.gastonamedida.util.UtilMessage

class ListaReceitasFragment : Fragment(),ListenerAtualizaLista,InterfaceAcoesAdapterSimples
{
    // The load in progress, or null once onPostExecute has run or the task was cancelled; a new
    // task is created for every load because an AsyncTask can execute only once.
    private var mListaReceitasTask: ListaReceitasTask? = null
    private var mRecyclerView: RecyclerView? = null
    // Received-status filter passed to FiltroActivity; it defaults to ReceitaRecebida.T when the
    // first view is created.
    private var tipoReceitaRecebida: ReceitaRecebida? = null

    // Month being listed, set in onCreate from the arguments or from UtilDatas; readable outside,
    // writable only here.
    var dataAtual: Calendar? = null
        private set
    private var categoriasFiltro: ArrayList<CategoriaFiltro>? = null
    private var mListReceitas: ArrayList<Item>? = null
    // Row being edited, remembered between editarReceita and onActivityResult, where the returned
    // income is written back onto the item at this row.
    private var positionReceitaAlterar: Int = 0
    // Extra keys under which the edit screen returns the deleted or the changed income.
    private val DELETAR = "DELETAR"
    private val ALTERADO = "ALTERADO"
    private var adapter: ReceitasAdapter? = null

    private var mProgressView: View? = null
    private var mDadosFormView: View? = null

    private var spinner: AppCompatSpinner? = null
    private var mToolbarBottom: Toolbar? = null
    private var mFloatingActionButton: FloatingActionButton? = null

    override fun onSaveInstanceState(outState: Bundle)
    {
        // Saves the companion's last grouping, which is null until the first load has run.
        outState.putSerializable("POSICAO", enumTipoAgrupamento)

        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.lista_receitas_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // The instance is retained across configuration changes, so the running task and the
        // filters survive a rotation: a view made again keeps the filters in force.
        retainInstance = true
        // The elvis operators keep the values of a retained instance, so only the first view gets
        // the defaults: type T and no category filters.
        this.tipoReceitaRecebida = this.tipoReceitaRecebida ?: ReceitaRecebida.T
        this.categoriasFiltro = this.categoriasFiltro ?: ArrayList<CategoriaFiltro>()
        inicializaToolbar()
        inicializaRecyclerView()
        inicializaFloatingActionButton()
        inicializaViews()
        // Registered here and removed in onDestroy; while registered, every event received starts
        // a reload through receivedEvent.
        Dispatcher.getInstance().addListener(this)
        listarReceitas()
    }

    fun inicializaToolbar()
    {
        // Looked up in the activity's layout, not in this fragment's view, so it needs the
        // fragment to be attached; the toolbar is the anchor for every snackbar shown here.
        mToolbarBottom = activity!!.findViewById(R.id.inc_toolbar_bottom)
    }

    fun inicializaFloatingActionButton()
    {
        mFloatingActionButton = activity!!.findViewById(R.id.fab_nova_receita)
    }

    fun inicializaViews()
    {
        // Progress indicator and list container that showProgress swaps.
        mProgressView = requireView().findViewById(R.id.my_progress)
        mDadosFormView = requireView().findViewById(R.id.fl_reclicler)
    }


    fun inicializaRecyclerView()
    {
        mRecyclerView = requireView().findViewById(R.id.rv_list_receitas) as RecyclerView
        mRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener()
        {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
            {
                //se rolar para baixo esconde o floating action button; se rolar para cima, esconde se estiver visivel
                if (dy > 0 || (dy < 0 && mFloatingActionButton!!.isShown))
                {
                    mFloatingActionButton!!.hide()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)
            {
                // Quando a rolagem para, exibe o floating action button
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    mFloatingActionButton!!.show()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (arguments != null)
        {
            // Set by newInstance; the cast fails if the argument under ARG_PARAM1 is not a
            // Calendar.
            dataAtual = arguments!!.getSerializable(ARG_PARAM1) as Calendar
        }
        else
        {
            dataAtual = UtilDatas.getDataSistemaRoot()
        }
    }

    override fun onResume()
    {
        super.onResume()
    }

    private fun listarReceitas()
    {
        // The cast ties this fragment to ListaReceitasActivity; the spinner is kept so the task
        // can read its selection in onPreExecute.
        spinner = (activity as ListaReceitasActivity).spinner
        mListaReceitasTask = ListaReceitasTask()
        mListaReceitasTask!!.execute()
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean
    {
        val id = item!!.itemId
        if (id == R.id.exportar_receita)
        {
            exportarXls()
            return true
        }
        else if (id == R.id.gerar_grafico_receita)
        {
            val intent = Intent(activity, GraficoReceitaActivity2::class.java)
            // The chart gets the month shown; the filter screen also gets the current categories
            // and type, and its result is handled under request code FILTRO.
            intent.putExtra(FiltroActivity.DATA_FILTRO, dataAtual)
            startActivity(intent)
            return true
        }
        else if (id == R.id.menu_id_filtro)
        {
            val intent = Intent(activity, FiltroActivity::class.java)
            intent.putExtra(FiltroActivity.ORIGEM_FILTRO, FiltroActivity.ORIGEM[1])
            intent.putExtra(FiltroActivity.DATA_FILTRO, dataAtual)
            intent.putExtra(FiltroActivity.CATEGORIAS_FILTRO, categoriasFiltro)
            intent.putExtra(FiltroActivity.TIPO_FILTRO, tipoReceitaRecebida)
            startActivityForResult(intent, FILTRO)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    internal fun exportarXls()
    {
        // Export starts here only when the permission is already held; otherwise it waits for the
        // answer in onRequestPermissionsResult.
        var PermissaoExportarXls: Boolean? = false
        // Must match the code handled in onRequestPermissionsResult.
        val REQUEST_CODE = 1
        //verifica se ja foi dado a permissão por parte do usuário
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            val shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (shouldProvideRationale)
            {
                // Explique para o usuário o motivo de você estar solicitando essa permissão
                val alerta: AlertDialog.Builder
                // Non-cancelable, so the only way out is the OK button, which asks for the
                // permission.
                alerta = AlertDialog.Builder(activity!!)
                alerta.setTitle(resources.getString(R.string.aviso))
                alerta.setMessage(resources.getString(R.string.motivo_permission))
                alerta.setCancelable(false)
                alerta.setPositiveButton(resources.getString(R.string.mdtp_ok), DialogInterface.OnClickListener { dialog, id ->
                    ActivityCompat.requestPermissions(activity!!,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_CODE)
                })
                alerta.show()
            }
            else
            {
                //Faz a requisição da permissão
                ActivityCompat.requestPermissions(activity!!,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_CODE)
            }
        }
        else
        {
            PermissaoExportarXls = true
        }
        if (PermissaoExportarXls!!)
        {
            executaExportarXls()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray)
    {
        when (requestCode)
        {
            1 ->
            {

//                O usuário permitiu
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    executaExportarXls()
                }
                else
                {
                    //                O usuário não permitiu! Informe possíveis consequênicas
                    val toast = Toast.makeText(activity, resources.getString(R.string.permissao_xls_negada), Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
        }

    }


    fun executaExportarXls()
    {
        val receitaDao = ReceitaDao(activity)
        // Exports the Item list from the last load, so the rows follow the current month, filters
        // and grouping.
        UtilExportacao.exportToExcelReceitas(mListReceitas, activity)
    }

    fun editarReceita(position: Int)
    {
        adapter = mRecyclerView!!.adapter as ReceitasAdapter?
        val receita = adapter!!.getReceita(position)
        // The month shown is stored through UtilDatas before the editor opens.
        UtilDatas.setDataSistemaRoot(dataAtual)
        val it = Intent(activity, CadastroReceitaActivity::class.java)
        it.putExtra("EDITAR", receita)
        positionReceitaAlterar = position
        // The answer comes back in onActivityResult: result code 2 carries the changed income, 3
        // the deleted one.
        startActivityForResult(it, EDITAR)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // Result code 2 with request EDITAR is an edit; the changed income is under the ALTERADO
        // key.
        if (requestCode == EDITAR && resultCode == 2)
        {
            val receitaAlterada = data!!.getSerializableExtra(ALTERADO) as Receita
            adapter = mRecyclerView!!.adapter as ReceitasAdapter?

            if (adapter != null)
            {
                // A null item at the remembered row leaves the list as it is.
                if (adapter!!.getReceita(positionReceitaAlterar) != null)
                {
                    // Compared before setData below overwrites the date, so it is the old day
                    // against the new one.
                    val mesmoDia = UtilDatas.converteDataString(adapter!!.getReceita(positionReceitaAlterar)!!.getData()) == UtilDatas.converteDataString(receitaAlterada.getData())
                    adapter!!.getReceita(positionReceitaAlterar)!!.setReceitRecebida(receitaAlterada.getReceitRecebida())
                    adapter!!.getReceita(positionReceitaAlterar)!!.setData(receitaAlterada.getData())
                    adapter!!.getReceita(positionReceitaAlterar)!!.setDescricao(receitaAlterada.getDescricao())
                    adapter!!.getReceita(positionReceitaAlterar)!!.setValor(receitaAlterada.getValor())
                    // If the category and month are unchanged, the item is updated in place and
                    // the list is only redrawn. If the category changed, the item belongs under
                    // another header; in another month it leaves this list; a series changed with
                    // "alterar todos" (its copies point at their original) changes other rows too:
                    // then the whole list is reloaded. So do a changed day in a list grouped by
                    // date and the same month of another year.
                    if ((adapter!!.getReceita(positionReceitaAlterar)!!.categoriaReceita!!.dsecricao == receitaAlterada.categoriaReceita!!.dsecricao)
                        && (mesmoDia || enumTipoAgrupamento == EnumTipoAgrupamento.POR_CATEGORIA)
                        && receitaAlterada.getData().get(Calendar.MONTH) == dataAtual!!.get(Calendar.MONTH)
                        && receitaAlterada.getData().get(Calendar.YEAR) == dataAtual!!.get(Calendar.YEAR)
                        && receitaAlterada.idOriginalRegestroRepetido == null)
                    {
                        // The category is copied only in this branch, after the test above has
                        // compared the old category with the new.
                        adapter!!.getReceita(positionReceitaAlterar)!!.setCategoriaReceita(receitaAlterada.categoriaReceita)
                        adapter!!.notifyDataSetChanged()
                        // Example: the value changes from 100 to 120, same day, category and
                        // month: only this item and the footer total change, with no query.
                        calcularValorTotal()
                    }
                    else
                    {
                        // Example: in a list grouped by date the day moves from the 5th to the
                        // 20th; the header totals differ, so the list is reloaded from the
                        // database.
                        mListaReceitasTask = ListaReceitasTask()
                        mListaReceitasTask!!.execute()
                    }
                }
            }
        }
        else if (requestCode == EDITAR && resultCode == 3)
        {
            //remove da lista
            val receitaExcluida = data!!.getSerializableExtra(DELETAR) as Receita
            // The deleted row is the one remembered when the editor was opened.
            deletarReceita(receitaExcluida.id, positionReceitaAlterar)
        }
        else if (requestCode == NOVA && resultCode == 3)
        {
            // A new income was saved; the list reloads so it appears under its header.
            mListaReceitasTask = ListaReceitasTask()
            mListaReceitasTask!!.execute()
        }
        else if (requestCode == FILTRO && resultCode == Activity.RESULT_OK)
        {
            // The returned categories replace the current filter before the reload uses them.
            categoriasFiltro = data!!.getSerializableExtra(FiltroActivity.CATEGORIAS_FILTRO) as ArrayList<CategoriaFiltro>
            mListaReceitasTask = ListaReceitasTask()
            mListaReceitasTask!!.execute()
        }
    }

    fun excluirReceita(position: Int)
    {
        val alerta: AlertDialog.Builder
        alerta = AlertDialog.Builder(activity!!)
        alerta.setTitle(resources.getString(R.string.aviso_excluir_receita))
        adapter = mRecyclerView!!.adapter as ReceitasAdapter?
        if (EnumSimNao.SIM == adapter!!.getReceita(position)!!.getRegistroFoiRepeido())
        {
            alerta.setMessage(resources.getString(R.string.confirma_exclusao_receitas_replicadas))
        }
        else
        {
            alerta.setMessage(resources.getString(R.string.confirma_exclusao_receita))
        }
        alerta.setNegativeButton(R.string.nao, null)
                .setPositiveButton(R.string.sim_desejo, DialogInterface.OnClickListener { dialog, which ->
                    adapter = mRecyclerView!!.adapter as ReceitasAdapter?
                    val receitaRemove = adapter!!.getReceita(position)
                    deletarReceita(receitaRemove!!.id, position)
                })
        alerta.create().show()

    }

    fun marcarRecebidoNaoRecebido(positionGastoAlterar: Int)
    {
        adapter = mRecyclerView!!.adapter as ReceitasAdapter?
        if (adapter!!.getReceita(positionGastoAlterar)!!.getReceitRecebida() == ReceitaRecebida.S)
        {
            adapter!!.getReceita(positionGastoAlterar)!!.setReceitRecebida(ReceitaRecebida.N)
        }
        else
        {
            adapter!!.getReceita(positionGastoAlterar)!!.setReceitRecebida(ReceitaRecebida.S)
        }
        val receitaDao = ReceitaDao(activity)
        try
        {
            // The item in the list has already been toggled; if saving fails, a snackbar reports
            // it but the changed row is still redrawn and counted in the total.
            receitaDao.alterar(adapter!!.getReceita(positionGastoAlterar))
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            UtilMessage.showSnackBarSimplesLong(mToolbarBottom,
                                                resources.getString(R.string.erro) + " " + e.message)
        }
        adapter!!.notifyItemChanged(positionGastoAlterar)
        calcularValorTotal()
    }

    private inner class ListaReceitasTask : AsyncTask<Void, Void, Void>()
    {

        /**
         * Read on the UI thread in onPreExecute, because the spinner must not be touched from
         * doInBackground; 0 selects the category grouping, any other position the date grouping.
         */
        private var positionSpinner = 0

        override fun onPreExecute()
        {
            super.onPreExecute()
            showProgress(true)
            positionSpinner = spinner!!.selectedItemPosition
        }

        override fun doInBackground(vararg params: Void): Void?
        {
            val tipoOrdenacaoDaoSqlite = TipoOrdenacaoDaoSqlite(activity)
            var tipoAgrupamento: EnumTipoAgrupamento
            if (positionSpinner == 0)
            {
                tipoAgrupamento = EnumTipoAgrupamento.POR_CATEGORIA
            }
            else
            {
                tipoAgrupamento = EnumTipoAgrupamento.POR_DATA
            }
            // Written from the background thread into the companion field read by onActivityResult
            // and onSaveInstanceState.
            enumTipoAgrupamento = tipoAgrupamento
            try
            {
                // Saves the chosen grouping; a failure is ignored and the list still loads.
                tipoOrdenacaoDaoSqlite.alterar(EnumTipoOperacao.RECEITA, tipoAgrupamento)
            }
            catch (e: Exception)
            {

            }

            val receitaDao = ReceitaDao(activity)
            // The DAO gets a clone, so any change it makes to the Calendar leaves dataAtual alone.
            val calendarClone = dataAtual!!.clone() as Calendar
            // BigDecimal.ZERO.toInt() is 0, so this is the same test as above.
            if (positionSpinner == BigDecimal.ZERO.toInt())
            {
                mListReceitas = receitaDao.listarNew(calendarClone, categoriasFiltro)
            }
            else
            {
                mListReceitas = receitaDao.listarNewAgruptoData(calendarClone, categoriasFiltro)
            }
            return null
        }

        override fun onPostExecute(params: Void?)
        {
            // A new adapter for every load; the grouping it gets follows the same spinner position
            // used by the query.
            val adapter = ReceitasAdapter(activity!!,
                    mListReceitas,
                    if (positionSpinner == 0) EnumTipoAgrupamento.POR_CATEGORIA else EnumTipoAgrupamento.POR_DATA)
            val linearLayoutManager = LinearLayoutManager(activity)
            adapter.setInterfaceAcoesAdapterSimples(this@ListaReceitasFragment)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            mRecyclerView!!.layoutManager = linearLayoutManager
            mRecyclerView!!.adapter = adapter
            calcularValorTotal()


            showProgress(false)
            mListaReceitasTask = null
            // An empty list shows the textRegistro message instead of the RecyclerView.
            if (mListReceitas!!.isNotEmpty())
            {
                requireView().findViewById<TextView>(R.id.textRegistro).visibility = View.GONE
                mRecyclerView!!.visibility = View.VISIBLE
            }
            else
            {
                requireView().findViewById<TextView>(R.id.textRegistro).visibility = View.VISIBLE
                mRecyclerView!!.visibility = View.GONE
            }
            super.onPostExecute(params)
        }
    }

    fun executaBuscaReceitas()
    {
        // An AsyncTask cancelled this way does not run onPostExecute, so its result never replaces
        // the adapter of the newer load.
        if (mListaReceitasTask != null)
        {
            mListaReceitasTask!!.cancel(true)
            mListaReceitasTask = null
        }
        mListaReceitasTask = ListaReceitasTask()
        mListaReceitasTask!!.execute()
    }

    // Null until a view exists and the first load has installed an adapter.
    fun getAdapter(): ReceitasAdapter?
    {
        if (mRecyclerView != null)
        {
            if (mRecyclerView!!.adapter != null)
            {
                return mRecyclerView!!.adapter as ReceitasAdapter
            }
        }
        return null

    }

    // Deletes the income from the database, removes its row, then fixes or removes the header
    // above it.
    private fun deletarReceita(id: Long?, position: Int)
    {
        adapter = mRecyclerView!!.adapter as ReceitasAdapter?
        try
        {
            val receitaRemove = adapter!!.getReceita(position)
            val receitaDao = ReceitaDao(activity)

            // For a replicated record the copies are deleted first, then the record itself.
            if (EnumSimNao.SIM == receitaRemove!!.getRegistroFoiRepeido())
            {
                receitaDao.deletarTodasReceitaReplicados(id)
            }
            receitaDao.excluir(id)
            // Reached only if both DAO calls returned without throwing; otherwise the catch blocks
            // report the error and the row stays.
            adapter!!.removeListItem(position)

            // Handler() uses the looper of the calling thread, so this header pass runs after the
            // current callback has returned; receitaRemove was captured before the row was
            // removed.
            Handler().post {
                val listItems = adapter!!.itemCount
                // Stops at the first header that matches the removed income.
                for (i in 0 until listItems)
                {
                    if (adapter!!.getItemViewType(i) == ReceitasAdapter.TYPE_HEADER)
                    {
                        val divisor = adapter!!.getCabecalhoDivisor(i)

                        // When the spinner's first visible position is 0 the header is matched on
                        // the category description; otherwise on the income's date as formatted by
                        // converteDataString.
                        if (spinner!!.firstVisiblePosition == 0)
                        {
                            if (divisor!!.descricao == receitaRemove!!.categoriaReceita!!.dsecricao)
                            {
                                divisor.valorCategoria = adapter!!.calcularValorCategoria(divisor.descricao)
                                // Example: a header whose remaining rows sum to 150.00 stays with
                                // the new total; one whose sum is 0.00 is removed.
                                if (divisor.valorCategoria!!.toDouble() == 0.0)
                                {
                                    adapter!!.removeListItem(i)
                                }
                                adapter!!.notifyItemChanged(i)
                                break
                            }

                        }
                        else
                        {
                            if (divisor!!.descricao == UtilDatas.converteDataString(receitaRemove!!.getData()))
                            {
                                divisor.valorCategoria = adapter!!.calcularValorCategoriaData(divisor.descricao)
                                if (divisor.valorCategoria!!.toDouble() == 0.0)
                                {
                                    adapter!!.removeListItem(i)
                                }
                                adapter!!.notifyItemChanged(i)
                                break
                            }
                        }
                    }
                }
                if (EnumSimNao.SIM == receitaRemove!!.getRegistroFoiRepeido())
                {
                    // The replicated copies were deleted too, some of them maybe in this month:
                    // every list reloads, this one too.
                    Dispatcher.getInstance().dispatchEvent(Event("AtualizarLista"))
                }
            }
            calcularValorTotal()
            UtilMessage.showSnackBarSimplesLong(mToolbarBottom,
                                                resources.getString(R.string.item_excluido) + " ")

        }
        catch (dados: ErroaAoGravarDados)
        {
            dados.printStackTrace()
            UtilMessage.showSnackBarSimplesLong(mToolbarBottom,
                                                resources.getString(R.string.erro_exlcuir) + " " + dados.message)
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            UtilMessage.showSnackBarSimplesLong(mToolbarBottom,
                                                resources.getString(R.string.erro_exlcuir) + " " + e.message)
        }

    }


    override fun onDestroy()
    {
        if (mListaReceitasTask != null)
        {
            // Only a task still pending or running is cancelled; a finished one is left as it is.
            if (mListaReceitasTask!!.status != AsyncTask.Status.RUNNING && mListaReceitasTask!!.status != AsyncTask.Status.PENDING)
            {
            }
            else
            {
                mListaReceitasTask!!.cancel(true)
                mListaReceitasTask = null
            }
        }
        // Pairs with the addListener call in onViewCreated.
        Dispatcher.getInstance().removeListener(this)
        super.onDestroy()


    }

    override fun receivedEvent(event: Event)
    {
        // Any event reloads, whatever its content, cancelling a load in progress first.
        executaBuscaReceitas()
    }

    override fun onClickListener(view: View, position: Int)
    {
        // A tap on a row opens the editor for that row.
        editarReceita(position)
    }

    override fun onMenuItemClick(item: MenuItem, linhaSelecionada: Int)
    {
        when (item.itemId)
        {
            R.id.marcar_recebido ->
            {
                marcarRecebidoNaoRecebido(linhaSelecionada)
            }
            R.id.marcar_nao_recebido ->
            {
                marcarRecebidoNaoRecebido(linhaSelecionada)
            }
            R.id.editar_receita ->
            {

                editarReceita(linhaSelecionada)
            }
            R.id.excluir_receita ->
            {
                excluirReceita(linhaSelecionada)
            }
        }
    }

    fun calcularValorTotal()
    {
        (activity as ListaReceitasActivity).atualizaValorRodape()
    }

    /**
     * Shows the progress UI and hides the list.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private fun showProgress(show: Boolean)
    {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

            // Visibility is set at once and set again when each animation ends, so every view ends
            // in the state this call chose.
            mDadosFormView!!.visibility = if (show) View.GONE else View.VISIBLE
            mDadosFormView!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                    (if (show) 0 else 1).toFloat()).setListener(object : AnimatorListenerAdapter()
            {
                override fun onAnimationEnd(animation: Animator)
                {
                    mDadosFormView!!.visibility = if (show) View.GONE else View.VISIBLE
                }
            })

            mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
            mProgressView!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                    (if (show) 1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter()
            {
                override fun onAnimationEnd(animation: Animator)
                {
                    mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        }
        else
        {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
            mDadosFormView!!.visibility = if (show) View.GONE else View.VISIBLE

        }
    }

    companion object
    {
        // Shared by all instances and kept across recreation; null until a load has run
        // doInBackground.
        private var enumTipoAgrupamento: EnumTipoAgrupamento? = null
        // Request codes: 2 editing, 3 new income, 4 filter screen; 1 is used only for the
        // permission request.
        private var FILTRO = 4
        private const val ARG_PARAM1 = "param1"
        private const val EDITAR = 2
        private const val NOVA = 3

        // The month is passed through the arguments so it is still there when the system recreates
        // the fragment and onCreate reads it.
        fun newInstance(data: Calendar): ListaReceitasFragment
        {
            val fragment = ListaReceitasFragment()

            val bundle = Bundle()

            bundle.putSerializable(ARG_PARAM1, data)
            fragment.arguments = bundle
            return fragment
        }
    }


}
