import java.util.Arrays;
import java.util.List;

import pl.velrano.iitis.hedgeelleth.compiler.util.CompilerUtils;
import pl.velrano.iitis.hedgeelleth.compiler.util.HcOutputFiles;
import pl.velrano.iitis.hedgeelleth.compiler.util.ModelType;
import pl.velrano.iitis.hedgeelleth.compiler.util.PWD;

/**
 * Reports generated files: the first argument is a model-type header such as mdp, the others are
 * file patterns, expanded against the current directory.
 */
public class Report {
  public static void main(String[] args) {
    List<String> files = CompilerUtils.expandFiles(Arrays.asList(args).subList(1, args.length));
    HcOutputFiles.reportOutput(new PWD(), ModelType.getType(args[0]), files);
  }
}
