/*
 * Reads and writes the line format through which a compiler run reports what it generated: each
 * line is a prefix, a colon and a value. reportOutput prints this to standard output, first the
 * model type header, then one line per file with the prefix chosen by file extension. The
 * constructor parses such a stream back into lists of model and property files plus at most one
 * state file, one nd file and one model type. getGeneratedFiles flattens the parsed paths into one
 * list.
 */
package pl.velrano.iitis.hedgeelleth.compiler.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import pl.velrano.iitis.hedgeelleth.compiler.util.exception.CompilerException;

public class HcOutputFiles {
  /**
   * A prefix is compared with the whole text before the first colon, so #MODEL and #MODEL_TYPE
   * never clash.
   */
  final public static String MODEL_FILE_PREFIX = "#MODEL";
  final public static String PROPERTY_FILE_PREFIX = "#PROPERTY";
  final public static String STATE_FILE_PREFIX = "#STATE";
  final public static String ND_FILE_PREFIX = "#ND";
  final public static String MODEL_TYPE_PREFIX = "#MODEL_TYPE";
  final public List<String> modelFiles = new LinkedList<>();
  final public List<String> propertyFiles = new LinkedList<>();
  public String stateFile = null;
  public String ndFile;
  public ModelType modelType = null;

  public HcOutputFiles(BufferedReader in) throws CompilerException {
    String line;
    try {
      while((line = in.readLine())!=null) {
        String prefix;
        String value;
        // Only the first colon splits the line, so a value with colons, such as a Windows path,
        // stays whole. Lines without a colon and prefixes not listed below are ignored.
        int pos = line.indexOf(":");
        if(pos==-1) continue;
        prefix = line.substring(0, pos);
        value = line.substring(pos+1);
        switch(prefix) {
          case MODEL_FILE_PREFIX : modelFiles.add(value); break;
          case PROPERTY_FILE_PREFIX : propertyFiles.add(value); break;
          case STATE_FILE_PREFIX : {
            // State file, nd file and model type may each appear once; a second one throws with
            // both values in the message.
            if(stateFile!=null) {
              throw new CompilerException(null, CompilerException.Code.DUPLICATE, "single state file expected, found "+stateFile+", "+value);
            }
            stateFile = value;
            break;
          }
          case ND_FILE_PREFIX : {
            if(ndFile!=null) {
              throw new CompilerException(null, CompilerException.Code.DUPLICATE, "single nd file expected, found "+ndFile+", "+value);
            }
            ndFile = value;
            break;
          }
          case MODEL_TYPE_PREFIX: {
            if(modelType!=null) {
              throw new CompilerException(null, CompilerException.Code.DUPLICATE, 
                "single model type expected, found "+modelType+", "+value);
            }
            // A name that getType does not recognise yields null and is rejected.
            modelType = ModelType.getType(value);
            if(modelType==null) {
              throw new CompilerException(null, CompilerException.Code.DUPLICATE, 
                "unknown model type "+value);
            }
            break;
          }
        }
      }
    } catch (IOException e) {
      // Read failures are rethrown as CompilerException, so callers deal with one exception type.
      throw new CompilerException(null, CompilerException.Code.IO, "can not interpret the ouput stream: "+e.getMessage());
    }
  }

  /**
   * Order is model files, property files, state file, nd file; the model type is not a file and is
   * left out.
   */
  public List<String> getGeneratedFiles() {
    List<String> out = new LinkedList<>();
    out.addAll(modelFiles);
    out.addAll(propertyFiles);
    if(stateFile!=null) out.add(stateFile);
    if(ndFile!=null) out.add(ndFile);
    return out;
  }
  
  /**
   * Writes the format the constructor parses: the model type line, then one line per file, whose
   * prefix is set by its extension.
   */
  public static void reportOutput(PWD pwd, ModelType modelType, List<String> files) {  
    System.out.println(HcOutputFiles.MODEL_TYPE_PREFIX+":"+modelType.getHeader());
    for(String s : files) {
      // The extension is everything after the last dot, e.g. out/m.pctl gives pctl and thus a
      // #PROPERTY line; an extension not listed throws.
      int pos = s.lastIndexOf(".");
      String extension = s.substring(pos+1);
      String prefix;
      switch(extension) {
        case "nm" :
        case "nh" : 
        case "tadd" : 
        case "xml" : 
        case "pxml" : {
          prefix = HcOutputFiles.MODEL_FILE_PREFIX;
          break;
        }
        case "pctl" : {
          prefix = HcOutputFiles.PROPERTY_FILE_PREFIX;
          break;
        }
        case "java" : {
          prefix = HcOutputFiles.STATE_FILE_PREFIX;
          break;
        }
        case "nd" : {
          prefix = HcOutputFiles.ND_FILE_PREFIX;
          break;
        }
        default : {
          throw new RuntimeException("unknown extension of output file "+s);
        }
      }
      // Relative names are resolved against pwd, so the reader gets absolute paths whatever its
      // own working directory.
      File outFile = pwd.getFile(s);
      System.out.println(prefix+":"+outFile.getAbsolutePath());
    }

  }

}
