/*
 * Builds a WSDCorpus by passing the input file to a fresh SimpleTokenizerParser, and saves it with
 * WSDCorpus.saveTXT; main runs this on fixed file names.
 */
package galtator.corpus.knowledge;

import galtator.corpus.WSDCorpus;

public class SimpleTokenizerManager extends KnowledgeSource {
    @Override
    public WSDCorpus enrich(String filename) {
        SimpleTokenizerParser parser = new SimpleTokenizerParser();
        return parser.parse(filename);
    }
    
    /**
     * This override repeats the base behaviour: enrich the input, then save the result.
     */
    @Override
    public void enrichAndSave(String input, String output) {
        WSDCorpus w = this.enrich(input);
        WSDCorpus.saveTXT(w, output);
    }
    
    public static void main(String[] args) {
        SimpleTokenizerManager stm = new SimpleTokenizerManager();
        stm.enrichAndSave("pws.xml", "utf8.wsdc");

    }

}
