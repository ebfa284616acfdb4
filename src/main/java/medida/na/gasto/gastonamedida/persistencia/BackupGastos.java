/*
 * Copies the app's SQLite file GastoNaMedida.db, located by a fixed path under the data directory,
 * byte for byte to and from a backup file. criarBackup writes GastoNaMedidaBackup.db into a folder
 * the caller names and returns that file's path. restaurarBackup overwrites the live database file
 * from a given path. Both report I/O failures as ErroaAoGravarDados carrying the original message.
 */
package medida.na.gasto.gastonamedida.persistencia;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;

public class BackupGastos {
    String dataComp;

    public BackupGastos() {
        dataComp = "";
        // Creates the backup folder beside the databases when it is absent; mkdir creates only the
        // last level and reports failure by returning false, not by throwing.
        File folder = new File(Environment.getDataDirectory() + "/data/medida.na.gasto.gastonamedida/databases/backup");
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    public String criarBackup(String exitDbName) throws ErroaAoGravarDados {

        String inFileName = "";
        String outFileName = "";
        try {
            // Any previous backup in the target folder is deleted first; File.delete returns false
            // without throwing when there is nothing to remove.
            File backupAntigo = new File(exitDbName + "/GastoNaMedidaBackup.db");
            backupAntigo.delete();
            inFileName = Environment.getDataDirectory() + "/data/medida.na.gasto.gastonamedida/databases/GastoNaMedida.db";
            InputStream fis = new FileInputStream(new File(inFileName));
            File backupNovo = new File(exitDbName + "/GastoNaMedidaBackup.db");
            outFileName = backupNovo.toString();

            OutputStream fos = new FileOutputStream(backupNovo);

            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }

            fis.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new ErroaAoGravarDados(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErroaAoGravarDados(e.getMessage());
        }
        // Empty string is never returned on failure, since every caught error is rethrown.
        return outFileName;
    }

    public void restaurarBackup(String inFileName) throws ErroaAoGravarDados {
        try {
            // The input is opened first, so a missing backup file throws FileNotFoundException
            // before the current database is deleted.
            InputStream fis = new FileInputStream(inFileName);
            File bancoAtual = new File(Environment.getDataDirectory() + "/data/medida.na.gasto.gastonamedida/databases/GastoNaMedida.db");
            // Deletes the current database file, then recreates it at the same path from the input
            // stream.
            if (bancoAtual.exists()) {
                bancoAtual.delete();
            }
            String outFileName = Environment.getDataDirectory() + "/data/medida.na.gasto.gastonamedida/databases/GastoNaMedida.db";
            OutputStream fos = new FileOutputStream(new File(outFileName));

            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fis.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new ErroaAoGravarDados(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErroaAoGravarDados(e.getMessage());
        }
    }
}
