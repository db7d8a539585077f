package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import resources.bundle.StringUtil;

/**
 * The actions that every window shares: the trusted servers and the client certificates of TLS
 * connections. Both stay disabled until their dialogs exist.
 */
public final class GlobalActions
{
    public final Action clientCertificatesAction = disabled("Client_Certificates"); //NOI18N

    public final Action trustedServersAction = disabled("Trusted_Servers_and_CAs"); //NOI18N

    private static Action disabled(String key)
    {
        Action action = new AbstractAction(StringUtil.tran(key))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            }
        };
        action.setEnabled(false);
        return action;
    }
}
