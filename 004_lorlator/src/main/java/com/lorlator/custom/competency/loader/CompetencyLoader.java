/*
 * Runs a competency import as a Processor. The constructor stores the runner, source path, target
 * file, access filter and error flag. The process method packs these, the class-wide loader name
 * and a fresh CompetencyDataLoader for the target file into a DataLoadContext, then hands that to
 * the ImportRunner with the current e-signature context. The loader name is built once, when the
 * class is initialized, before any instance can run.
 */
package com.lorlator.custom.competency.loader;

import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.net.Response2;
import com.lorlator.task.ImportRunner;
import com.lorlator.dataimport.ParseNode;
import com.lorlator.importer.loader.DataLoadContext;
import com.lorlator.resource.InputContext;
import com.lorlator.resource.Processor;

public class CompetencyLoader implements Processor {

    private final ImportRunner taskRunner;
    private final String sourceName;
    private final String targetName;
    private final AccessFilter session;
    private final boolean ignoreErrors;
    /**
     * Set only by the static block below and shared by every instance; process passes it as the
     * loader name of each DataLoadContext.
     */
    private static final String loaderName;

    static {
        // Decodes the loader name in place, one character per pass
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // The loop alternates between a bounds test and a transform step; with a single character
        // this flag starts false, so the first pass transforms index 0 before any test.
        boolean checkLength = length > 1;
        while (true) {
            if (!checkLength) {
                int key;
                // The key cycles through seven values by index, so index 7 reuses the key of index
                // 0 and index 8 that of index 1.
                switch (index % 7) {
                    case 0:
                        key = 140;
                        break;
                    case 1:
                        key = 12;
                        break;
                    case 2:
                        key = 153;
                        break;
                    case 3:
                        key = 13;
                        break;
                    case 4:
                        key = 224;
                        break;
                    case 5:
                        key = 186;
                        break;
                    default:
                        key = 7;
                        break;
                }
                // Each character is XORed with the chosen key combined with a fixed value, and the
                // flag then forces a bounds test before the next character.
                chars[index] = (char) (chars[index] ^ (188 ^ key));
                index++;
                checkLength = true;
                continue;
            }
            if (length <= index) {
                // Once every index has been transformed, the array becomes the interned loader
                // name and the loop ends.
                loaderName = new String(chars).intern();
                break;
            }
            checkLength = false;
        }
    }

    public CompetencyLoader(ImportRunner taskRunner, String jarFilePath, String targetFile, AccessFilter session, boolean ignoreErrors) {
        this.taskRunner = taskRunner;
        this.sourceName = jarFilePath;
        this.targetName = targetFile;
        this.session = session;
        this.ignoreErrors = ignoreErrors;
    }

    @Override
    public final Response2 process(InputContext inputContext) {
        // A new CompetencyDataLoader is made on each call, so separate runs share no loader
        // object; the two null arguments are passed as they stand.
        DataLoadContext execution = new DataLoadContext(inputContext, loaderName, sourceName, new CompetencyDataLoader(targetName), null, null, session, ignoreErrors);

        // The e-signature context is read when process is called and passed to the runner with the
        // load context.
        ESignatureContext eSigContext = ESignatureContext.current();
        taskRunner.run(execution, eSigContext);

        // Returns null on every call, so callers receive no Response2 from process.
        return null;
    }

    @Override
    public final ParseNode createResult() {
        // Each call builds a new ParseNode; nothing from process is placed in it.
        return new ParseNode();
    }

}
