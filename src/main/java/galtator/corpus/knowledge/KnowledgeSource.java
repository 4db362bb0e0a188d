/*
 * Base for sources that build a WSDCorpus from an input file; enrichAndSave enriches it, then
 * saves it as text.
 */
package galtator.corpus.knowledge;

import galtator.corpus.WSDCorpus;

public abstract class KnowledgeSource {
    public abstract WSDCorpus enrich(String filename);
    public void enrichAndSave(String input, String output) {
        WSDCorpus w = this.enrich(input);
        WSDCorpus.saveTXT(w, output);
    }
}
