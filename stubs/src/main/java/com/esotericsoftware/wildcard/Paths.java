/*
 * Stand-in for the EsotericSoftware wildcard library's Paths, which no registry here serves. It
 * has only what CompilerUtils.expandFiles calls, and leaves the matching to Java's glob matcher.
 */
package com.esotericsoftware.wildcard;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Stream;

public class Paths {
  final SortedSet<String> paths = new TreeSet<>();

  /**
   * Adds every regular file under dir, at any depth, whose path relative to dir matches one of
   * the patterns.
   */
  public void glob(String dir, String[] patterns) {
    Path root = java.nio.file.Paths.get(dir);
    List<PathMatcher> matchers = new ArrayList<>();
    for(String pattern : patterns) {
      matchers.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern));
    }
    try(Stream<Path> files = Files.walk(root)) {
      files.filter(Files::isRegularFile).forEach(file -> {
        Path relative = root.relativize(file);
        for(PathMatcher matcher : matchers) {
          if(matcher.matches(relative)) {
            paths.add(root.resolve(relative).normalize().toString());
            break;
          }
        }
      });
    } catch(IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The paths added, each dir resolved with the relative path, in sorted order.
   */
  public List<String> getPaths() {
    return new ArrayList<>(paths);
  }
}
