/*
 * Declares the user persistence contract: create, update, delete, look up and list Usuario
 * records, plus checking and saving the app password. The password methods receive a Context for
 * access to their storage.
 */
package medida.na.gasto.gastonamedida.persistencia.interfacedao;

import android.content.Context;

import java.util.List;

import medida.na.gasto.gastonamedida.entidade.SenhaApp;
import medida.na.gasto.gastonamedida.entidade.Usuario;

public interface UsuarioDao {
    public Long incluir(Usuario user) throws Exception;

    public Integer alterar(Usuario user) throws Exception;

    public Integer excluir(Usuario user) throws Exception;

    public Usuario consultarPorId(Integer id) throws Exception;

    public List<Usuario> listar() throws Exception;

    public boolean validarLogin(String senha, Context context) throws Exception;

    public Long incluirSenha(SenhaApp senha, Context context) throws Exception;
    public Integer alterarSenha(SenhaApp senha, Context context) throws Exception;
}
