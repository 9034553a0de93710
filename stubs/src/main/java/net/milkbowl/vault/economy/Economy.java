// Stand-in for Vault's Economy, written for Gambler: not Vault's code. The stand-in server registers one.
package net.milkbowl.vault.economy;

public interface Economy {

    double getBalance(String playerName);
}
