package unnamed;

/** Holds a source. */
public interface SourceHolder {
  okio.Source getSource();

  void close();
}
