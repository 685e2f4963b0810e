/*
 * Holds one file entry and, once carregarInfo runs, its display date and local-save state.
 * carregarInfo rewrites Data in place from the serialized form to dd/MM/yyyy. For Tipo 1 only, it
 * also derives nomeArquivo from Endereco and asks FileCache whether that name exists under the
 * session's files path, storing the answer in arquivoSalvo. The other control fields are only
 * stored here for outside code to read and write.
 */
package com.solranor.sophia.beans;

import android.content.Context;
import android.util.Log;

import com.solranor.sophia.storage.FileCache;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DadosArquivos {

    private int Codigo;
    private String Data;
    private String NomeProprietario;
    private String Endereco;
    private String Descricao;
    private int Tipo;

    // Controle
    private String textoTopo;
    /**
     * Typed as Object, so readers must cast it back; this class never touches it.
     */
    private Object viewButtons;
    private boolean arquivoSalvo;

    private boolean isDownloading;
    private String nomeArquivo;
    private int qtBytes;

    public DadosArquivos() {
        // Runs before any setter, so Data is still null here and the message ends in "null".
        Log.v(AppConfig.getLogTag(), "teste "+Data);
    }

    public int getCodigo() {
        return Codigo;
    }

    public void setCodigo(int codigo) {
        Codigo = codigo;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getEndereco() {
        return Endereco;
    }

    public void setEndereco(String endereco) {
        Endereco = endereco;
    }

    public String getNomeProprietario() {
        return NomeProprietario;
    }

    public void setNomeProprietario(String nomeProprietario) {
        NomeProprietario = nomeProprietario;
    }

    public boolean isArquivoSalvo() {
        return arquivoSalvo;
    }

    public void setArquivoSalvo(boolean arquivoSalvo) {
        this.arquivoSalvo = arquivoSalvo;
    }

    public int getTipo() {
        return Tipo;
    }

    public void setTipo(int tipo) {
        Tipo = tipo;
    }

    public String getNomeArquivo() { return nomeArquivo;   }

    public void setNomeArquivo(String nomeArquivo) { this.nomeArquivo = nomeArquivo; }

    public int getQtBytes() {
        return qtBytes;
    }

    public void setQtBytes(int qtBytes) {
        this.qtBytes = qtBytes;
    }

    public boolean isDownloading() { return isDownloading; }

    public void setIsDownloading(boolean isDownloading) { this.isDownloading = isDownloading; }

    public Object getViewButtons() {
        return viewButtons;
    }

    public void setViewButtons(Object viewButtons) {
        this.viewButtons = viewButtons;
    }

    public String getTextoTopo() {
        return textoTopo;
    }

    public void setTextoTopo(String textoTopo) {
        this.textoTopo = textoTopo;
    }

    /**
     * Call once, after Data is set. The first call replaces Data with its dd/MM/yyyy form, which
     * has no parentheses, so a second call cannot parse it again and throws.
     */
    public void carregarInfo (Context context) {
        convertDate();

        if (Tipo == 1) {
            // The name is the text after the last "/", so "a/b/c.pdf" gives "c.pdf", and a path
            // with no "/" is used whole. Endereco must be non-null when Tipo is 1.
            String[] arrayEndereco = Endereco.split("/");
            nomeArquivo = arrayEndereco[arrayEndereco.length - 1];

            FileCache fc = new FileCache();
            boolean existe = fc.fileExists(nomeArquivo, AppSession.getFilesPath());

            if (existe) {
                arquivoSalvo = true;
            }
            else
                arquivoSalvo = false;

        }
    }

    // Converte "/Date(millis-zzzz)/" para dd/MM/yyyy
    private void convertDate () {
        // The five characters before ")" are dropped as a sign and four-digit offset. In
        // "/Date(1000-0300)/", "(" is at 5 and ")" is at 15, so substring(6, 10) yields "1000".
        int indexAux = Data.indexOf("(");
        int indexFimAux = (Data.indexOf(")") - 5);
        String oldDate = Data.substring(indexAux+1, indexFimAux);

        long epochTime = Long.valueOf(oldDate);

        Date myDate = new Date(epochTime);
        Data = new SimpleDateFormat("dd/MM/yyyy").format(myDate);
    }
}
