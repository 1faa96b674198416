package unnamed;

/** Parameters of a key; a() tells whether keys made with them carry an id requirement (an output prefix). */
public abstract class Parameters {
    public abstract boolean a();
}
