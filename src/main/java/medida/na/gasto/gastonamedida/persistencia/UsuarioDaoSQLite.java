/*
 * Stores Usuario rows in the local SQLite usuario table and mirrors each user write to the
 * Firebase Realtime Database under a node keyed by the Google id. The app password itself lives in
 * the private SharedPreferences file SenhaApp, and it is mirrored to Firebase only when it carries
 * a Google id. incluir first tries an update matched on idGoogle and inserts only when no row
 * changed, whereas alterar matches on _id. All instances share one static DatabaseReference. Each
 * SQLite method closes the database and the helper when it finishes, so the next call reopens
 * them.
 */
package medida.na.gasto.gastonamedida.persistencia;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import medida.na.gasto.gastonamedida.entidade.SenhaApp;
import medida.na.gasto.gastonamedida.entidade.Usuario;
import medida.na.gasto.gastonamedida.persistencia.interfacedao.UsuarioDao;

public class UsuarioDaoSQLite  implements UsuarioDao {

    private GastoNaMedidaDataHelper helper;
    private Context context;
    /**
     * Static, so it is shared by every instance in the process; it is created once and carries the
     * single listener attached in the constructor.
     */
    private static DatabaseReference mDatabase;

    private ValueEventListener postListener;

    public UsuarioDaoSQLite(Context ctx) {

        helper = new GastoNaMedidaDataHelper(ctx);
        context = ctx;

        // Reacts only to cancellation, by logging the error; data-change callbacks do nothing, so
        // the listener feeds no state in this class.
        postListener =  new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("", "loadPost:onCancelled", databaseError.toException());
            }
        };
        // Only the first instance to find the shared reference unset creates it and attaches the
        // listener, so building more DAOs does not stack more listeners.
        if (mDatabase == null) {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.addValueEventListener(postListener);
        }
    }

    /**
     * Overwrites every column of the rows whose idGoogle equals the user's and returns how many
     * changed; incluir treats 0 as "not stored yet" and falls through to an insert. Failures are
     * logged and rethrown as a plain Exception carrying only the message, which drops the original
     * exception type.
     */
    private Integer alterarUserIdGoogle(Usuario user) throws Exception {
        Integer resultado = 0;
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues valores;
        valores = new ContentValues();

        valores.put("nomePrincipal", user.getDisplayName());
        valores.put("nomeSimples", user.getGivenName());
        valores.put("email", user.getEmail());
        valores.put("senha", user.getSenha());
        // Booleans are stored as text, S for true and N for false; the same column mapping is
        // repeated in incluir and alterar, so a column change must be made in all three places.
        valores.put("autenticadoGoogle", user.isAutenticadoGoogle() ? "S" : "N");
        valores.put("autenticadoFirebase", user.isAutenticadoFirebase() ? "S" : "N");
        valores.put("idGoogle", user.getIdGoogle());
        valores.put("idToken", user.getIdToken());
        valores.put("urlImagem", user.getUrlImagem());

        try {
            resultado = db.update(
                    "usuario",
                    valores,
                    "idGoogle = ?",
                    new String[]{user.getIdGoogle()});

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());

        } finally {
            // Closing both here means the helper holds no open connection between calls; the next
            // getWritableDatabase reopens it.
            db.close();
            helper.close();
        }

        return resultado;

    }

    @Override
    public Long incluir(Usuario user) throws Exception {
        // Upsert by Google id: when a row with this idGoogle already exists, the update changes
        // it, the Firebase node usuarios/idGoogle is overwritten, and 1 is returned instead of a
        // row id.
        if (alterarUserIdGoogle(user)>0){
            mDatabase.child("usuarios").child(user.getIdGoogle()).setValue(user);
            return new Long(1);
        }

        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues valores;
        valores = new ContentValues();

        valores.put("nomePrincipal", user.getDisplayName());
        valores.put("nomeSimples", user.getGivenName());
        valores.put("email", user.getEmail());
        valores.put("senha", user.getSenha());
        valores.put("autenticadoGoogle", user.isAutenticadoGoogle() ? "S" : "N");
        valores.put("autenticadoFirebase", user.isAutenticadoFirebase() ? "S" : "N");
        valores.put("idGoogle", user.getIdGoogle());
        valores.put("idToken", user.getIdToken());
        valores.put("urlImagem", user.getUrlImagem());

        Long resultado = new Long(0);

        try {

            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, rather
            // than throwing; that value is what the caller receives.
            resultado = db.insert("usuario", null, valores);
            // setValue serializes the Usuario object and queues the write without waiting for the
            // server, so a remote failure does not reach the catch below.
            mDatabase.child("usuarios").child(user.getIdGoogle()).setValue(user);

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());

        } finally {
            db.close();
            helper.close();
        }

        return resultado;
    }

    /**
     * Matches on _id, so user.getId must hold the local row id; idGoogle is rewritten like any
     * other column, and the Firebase write runs even when no row matched.
     */
    @Override
    public Integer alterar(Usuario user) throws Exception {

        Integer resultado = 0;

        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues valores;
        valores = new ContentValues();

        valores.put("nomePrincipal", user.getDisplayName());
        valores.put("nomeSimples", user.getGivenName());
        valores.put("email", user.getEmail());
        valores.put("senha", user.getSenha());
        valores.put("autenticadoGoogle", user.isAutenticadoGoogle() ? "S" : "N");
        valores.put("autenticadoFirebase", user.isAutenticadoFirebase() ? "S" : "N");
        valores.put("idGoogle", user.getIdGoogle());
        valores.put("idToken", user.getIdToken());
        valores.put("urlImagem", user.getUrlImagem());

        try {
            resultado = db.update(
                    "usuario",
                    valores,
                    "_id = ?",
                    new String[]{String.valueOf(user.getId())});

            mDatabase.child("usuarios").child(user.getIdGoogle()).setValue(user);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } finally {
            db.close();
            helper.close();
        }

        return resultado;
    }

    @Override
    public Integer excluir(Usuario user) throws Exception {
        return null;
    }

    @Override
    public Usuario consultarPorId(Integer id) throws Exception {
        return null;
    }

    @Override
    public List<Usuario> listar() throws Exception {
        return null;
    }

    /**
     * Checks the given password against the one saved by incluirSenha or alterarSenha in the
     * SenhaApp preferences. With nothing saved, the stored value defaults to an empty string, so
     * only an empty password passes; a null argument never passes, since equals(null) is false.
     */
    @Override
    public boolean validarLogin(String senha, Context ctx) throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();

        boolean validou;

        try {
            String prefKey = "SenhaApp";
            SharedPreferences sharedPref = ctx.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
            String pass = sharedPref.getString("senha", "");

            validou =  pass.equals(senha);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } finally {
            db.close();
            helper.close();
        }

        if (validou)
            return true;

        return false;
    }

    /**
     * Saves the password, email and Google id in the SenhaApp preferences and, only when the
     * Google id is non-empty, mirrors the SenhaApp object to senhaUsuario/idGoogle in Firebase.
     * commit writes synchronously before the mirror runs, and the result is always 1.
     */
    @Override
    public Long incluirSenha(SenhaApp senha, Context ctx) throws Exception {
        try {
            String prefKey = "SenhaApp";

            SharedPreferences sharedPref = ctx.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            // putString with a null value removes the key, so a null email or Google id here
            // clears any value stored before.
            editor.putString("senha", senha.getSenha());
            editor.putString("email", senha.getEmail());
            editor.putString("idGoogle", senha.getIdGoogle());
            editor.commit();

            if (!TextUtils.isEmpty(senha.getIdGoogle()))
                mDatabase.child("senhaUsuario").child(senha.getIdGoogle()).setValue(senha);

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

        return new Long(1);
    }

    /**
     * Like incluirSenha, but the email and Google id are written only when non-null, so an update
     * carrying just a new password keeps the values already stored. The password is always
     * overwritten, and the method returns 1 on success.
     */
    @Override
    public Integer alterarSenha(SenhaApp senha, Context ctx) throws Exception {

        try {
            String prefKey = "SenhaApp";

            SharedPreferences sharedPref = ctx.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("senha", senha.getSenha());


            if(senha.getEmail()!=null) {
                editor.putString("email", senha.getEmail());
            }
            if(senha.getIdGoogle()!=null) {
                editor.putString("idGoogle", senha.getIdGoogle());
            }

            editor.commit();

            // An empty or null Google id skips the Firebase mirror, so the change stays local
            // only.
            if (!TextUtils.isEmpty(senha.getIdGoogle()))
                mDatabase.child("senhaUsuario").child(senha.getIdGoogle()).setValue(senha);

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

        return 1;
    }

}
