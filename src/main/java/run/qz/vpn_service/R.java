package run.qz.vpn_service;

public final class R {

  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_baseline_stop_24 = 0x7f07006e;

    public static int ic_baseline_vpn_lock_24 = 0x7f07006f;
  }
}
