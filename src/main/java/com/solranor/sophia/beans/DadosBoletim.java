/*
 * Pairs a subject's description with its evaluation rows; the getter returns the list itself, not
 * a copy.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

/**
 * A report-card subject with its evaluations.
 */
public class DadosBoletim {

    private String Descricao;
    private ArrayList<DadosAvaliacaoBoletim> Avaliacoes;

    public String getDescricao() {
        return Descricao;
    }

    public ArrayList<DadosAvaliacaoBoletim> getAvaliacoes() {
        return Avaliacoes;
    }
}
