package selnoVo;

/** My account: the coins the server reported. */
public class Player {
    public int money;
}
