/*
 * Signs a user in with Google, then signs in to Firebase with that account's ID token, and
 * switches the layout between a sign-in button and the signed-in email. onViewCreated builds the
 * GoogleApiClient, registers a Firebase auth-state listener and checks for an existing session
 * through silent sign-in. A button click starts the Google sign-in activity, whose result flows
 * through onActivityResult, handleSignInResult and firebaseAuthWithGoogle. A successful Firebase
 * sign-in builds a Usuario from the Google account, stores it through UsuarioDaoSQLite and reports
 * true to the AutenticaUser set with setListener; a failed Google sign-in reports false. The
 * callbacks share the userIsAutenticado flag and the progress dialog, and onDestroyView undoes
 * both registrations.
 */
package medida.na.gasto.gastonamedida.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.Usuario;
import medida.na.gasto.gastonamedida.interfaces.AutenticaUser;
import medida.na.gasto.gastonamedida.persistencia.UsuarioDaoSQLite;
import medida.na.gasto.gastonamedida.persistencia.interfacedao.UsuarioDao;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AutenticarGoogleFirebaseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AutenticarGoogleFirebaseFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener{

    /**
     * Argument key under which callers of newInstance put the text for the description TextView;
     * onCreate reads it.
     */
    public static final String MENSAGEM_EXIBIR = "MENSAGEM_EXIBIR";
    /**
     * Request code that onActivityResult matches to recognise the sign-in result; results with any
     * other code are ignored here.
     */
    private static final int RC_SIGN_IN = 1;
    /**
     * Optional callback: notificaRetornoAutentica skips it when it is null, so the fragment still
     * runs without setListener.
     */
    private AutenticaUser mAutenticaUser;
    private GoogleApiClient mGoogleApiClient;
    private ProgressDialog progressDialog;
    private Usuario usuario;
    /**
     * Set by silent sign-in and by the Firebase listener; iniciaDadosUsuario builds and stores a
     * user only while it is true.
     */
    private boolean userIsAutenticado = false;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private String msgExibir;

    public AutenticarGoogleFirebaseFragment() {
        // Required empty public constructor
    }

    public void setListener(AutenticaUser autenticaUser) {
        this.mAutenticaUser = autenticaUser;
    }

    /**
     * Arguments are read in onCreate, so they must be attached here, before the fragment is added.
     */
    public static AutenticarGoogleFirebaseFragment newInstance(Bundle args) {
        AutenticarGoogleFirebaseFragment fragment = new AutenticarGoogleFirebaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null)
            msgExibir = getArguments().getString(MENSAGEM_EXIBIR);
    }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_autenticar_google_firebase,
                    container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ID token is requested because firebaseAuthWithGoogle builds the Firebase credential
        // from acct.getIdToken().
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client to the activity lifecycle; onDestroyView must call
        // stopAutoManage before another client can be auto-managed on the same activity.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mGoogleApiClient.connect();
        // Must run before addAuthStateListener below, because this call is what assigns mAuth and
        // mAuthListener.
        iniciaListenerFIrebase();
        // The view already exists at this point, which this check needs because it toggles layouts
        // and writes the email into them.
        verificaDadosAutenticacaoGoogle();
        getView().findViewById(R.id.sign_in_button).setOnClickListener(this);
        mAuth.addAuthStateListener(mAuthListener);
        iniciaComponentesView();
    }

    private void iniciaComponentesView() {
        // A null, empty or whitespace-only message leaves the layout's own text in place.
        if(msgExibir != null && !("".equals(msgExibir.trim()))) {
            TextView descAutentica = ((TextView)getView().findViewById(R.id.descAutentica));
            descAutentica.setText(msgExibir);
        }
    }

    /**
     * isDone is true only when a cached sign-in result is available at once. A pending result
     * counts as signed out and shows the sign-in button. The Google email takes precedence over
     * the current Firebase user's email. Any exception is swallowed, so the view stays however far
     * the method got.
     */
    public void verificaDadosAutenticacaoGoogle(){
        try {
            OptionalPendingResult<GoogleSignInResult> opr =
                    Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            controlaExibiBotaoAutenticar(opr.isDone());
            userIsAutenticado = opr.isDone();
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

            if(opr.isDone() || currentUser != null) {

                if(opr.isDone()) {
                    GoogleSignInAccount signInAccount = opr.get().getSignInAccount();
                    exibiEmailAutenticado(signInAccount.getEmail());
                }
                else if(currentUser != null) {
                    exibiEmailAutenticado(currentUser.getEmail());
                }
            }
        }
        catch (Exception e) {}
    }

    public boolean isUserIsAutenticado() {
        return userIsAutenticado;
    }

    /**
     * Runs a fresh silent sign-in on every call and, as a side effect, also toggles the layouts
     * and resets userIsAutenticado. It returns null when no result is available at once.
     */
    public GoogleSignInAccount getUsuarioAutenticado(){
            OptionalPendingResult<GoogleSignInResult> opr =
                    Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            controlaExibiBotaoAutenticar(opr.isDone());
            userIsAutenticado = opr.isDone();
            if(opr.isDone()) {
                GoogleSignInAccount signInAccount = opr.get().getSignInAccount();
                return signInAccount;
            }

        return null;
    }

    /**
     * Only builds the listener; it gets no events until onViewCreated registers it.
     */
    public void iniciaListenerFIrebase(){
            mAuth = FirebaseAuth.getInstance();
            mAuthListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    // Runs on every auth change, including the call Firebase makes on
                    // registration, so any open dialog is dismissed whatever the state.
                    showProgress(false);
                    if (user != null) {
                        gravarPreferencesAutenticacaoFirebase();
                        // A sign-out never sets the flag back to false.
                        userIsAutenticado = true;
                        // User is signed in
                        Log.d("Fire Teste", "onAuthStateChanged:signed_in:" + user.getUid());
                    } else {
                        // User is signed out
                        Log.d("Fire Teste", "onAuthStateChanged:signed_out");
                    }
                }
            };
    }

    /**
     * Stores true under the key from R.string.autentica_google in its own preferences file. commit
     * writes synchronously, and nothing in this fragment reads the value back.
     */
    public void gravarPreferencesAutenticacaoGoogle(){
            SharedPreferences.Editor preferencesAutentica = getActivity().getSharedPreferences("AUTENTICADO_GOOGLE",Context.MODE_PRIVATE).edit();
            preferencesAutentica.putBoolean(getString(R.string.autentica_google),true);
            preferencesAutentica.commit();
    }

    public void gravarPreferencesAutenticacaoFirebase(){
            SharedPreferences.Editor preferencesAutentica = getActivity().getSharedPreferences("AUTENTICADO_FIREBASE",Context.MODE_PRIVATE).edit();
            preferencesAutentica.putBoolean(getString(R.string.autentica_firebase),true);
            preferencesAutentica.commit();
    }

    /**
     * Runs after a successful Firebase sign-in. It does nothing unless the flag is set and silent
     * sign-in returns an account at once.
     */
    public void iniciaDadosUsuario() {
        if(isUserIsAutenticado()) {
            GoogleSignInAccount signInAccount = getUsuarioAutenticado();
            if(signInAccount != null) {
                // Accounts without a profile photo have no photo URL
                String fotoUrl = signInAccount.getPhotoUrl() != null ? signInAccount.getPhotoUrl().toString() : "";
                usuario = new Usuario(signInAccount.getId(),"",signInAccount.getServerAuthCode(),
                        signInAccount.getEmail(),signInAccount.getDisplayName(),
                        signInAccount.getGivenName(),fotoUrl);
                usuario.setSenha("");
                usuario.setAutenticadoGoogle(true);
                usuario.setAutenticadoFirebase(true);
                // Persisting the user is what triggers the success notification to the listener.
                incluirUsuarioSenha();
            }
        }
    }

    /**
     * Success is reported only when incluir returns normally. On an exception a long toast shows
     * the error text and the listener is not notified.
     */
    public void incluirUsuarioSenha(){
        UsuarioDao usuarioDaoSQLite = new UsuarioDaoSQLite(getActivity());
        try{
            usuarioDaoSQLite.incluir(usuario);
            notificaRetornoAutentica(true);
        }catch(Exception e){
            Toast.makeText(getActivity(),getActivity().getString(R.string.erro) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skipped when iniciaListenerFIrebase never ran, which leaves mAuthListener null.
        if(mAuthListener != null)
            mAuth.removeAuthStateListener(mAuthListener);

        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_button)
            signIn();
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // Uses the fragment's startActivityForResult so that the result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * On success it saves the Google preference, opens the progress dialog and shows the email
     * before the Firebase step finishes; the Firebase completion or the auth listener later closes
     * the dialog. On failure the listener gets false and a toast shows the status code and
     * message.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("SIGN", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            gravarPreferencesAutenticacaoGoogle();
            showProgress(true);
            GoogleSignInAccount acct = result.getSignInAccount();
            controlaExibiBotaoAutenticar(true);
            exibiEmailAutenticado(acct.getEmail());
            firebaseAuthWithGoogle(acct);
        }
        else {
            notificaRetornoAutentica(false);
            Toast.makeText(getActivity(),
                    result.getStatus().getStatusCode() + " " + result.getStatus().getStatusMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void notificaRetornoAutentica(boolean autenticado) {
        if(mAutenticaUser != null)
            mAutenticaUser.usuarioAutenticado(autenticado);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("Fire", "firebaseAuthWithGoogle:" + acct.getId());

        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("Fire", "signInWithCredential:onComplete:" + task.isSuccessful());
                        // A Firebase failure logs and shows a toast but never reports false to the
                        // listener.
                        if (task.isSuccessful())
                            iniciaDadosUsuario();
                        else {
                            Log.w("Fire", "signInWithCredential", task.getException());
                            Toast.makeText(getActivity(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();

                        }
                        // Closes the dialog opened in handleSignInResult, whatever the outcome.
                        showProgress(false);
                    }
                });
    }

    /**
     * Needs the fragment's view, so it can only be called between onViewCreated and onDestroyView.
     */
    public void exibiEmailAutenticado(String email) {

        Log.e("AUTENTICACAO", email);
        ((TextView)getView().findViewById(R.id.textEmailAutenticado)).setText(email);
    }

    /**
     * For example, true shows linearDadosAutenticados and hides linearAutenticar, and false does
     * the reverse.
     */
    public void controlaExibiBotaoAutenticar(boolean exibir) {

        Log.e("ExibiBotaoAutenticar", "Passou");
        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.linearDadosAutenticados);
        LinearLayout layoutAutenticar = (LinearLayout) getView().findViewById(R.id.linearAutenticar);
        if(exibir){
            linearLayout.setVisibility(View.VISIBLE);
            layoutAutenticar.setVisibility(View.GONE);
        }
        else{
            linearLayout.setVisibility(View.GONE);
            layoutAutenticar.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A connection failure only closes any open dialog; the user sees no message.
        showProgress(false);
    }

    /**
     * True opens a new indeterminate dialog that the user cannot cancel. False dismisses the
     * dialog and clears the field, so repeated false calls do nothing.
     */
    public void showProgress(boolean exibir) {

        if(exibir)
            progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.aguarde),
                    getResources().getString(R.string.validando_usuario), true, false);
        else
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
