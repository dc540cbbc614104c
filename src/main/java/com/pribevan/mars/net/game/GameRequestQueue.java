/*
 * Maps numeric selectors to request handlers for a game network queue whose URL is passed to the
 * base class. The two-argument createRequest handles only protocol 999, wrapping the given command
 * number in a CommandRequest. Every other protocol yields null. The one-argument createRequest
 * picks one of six signed web-API requests by command number 1 through 6. Each handler gets
 * request id 1002.
 */
package com.pribevan.mars.net.game;

import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkRequestQueue;
import com.pribevan.mars.net.game.request.BindStatusRequest;
import com.pribevan.mars.net.game.request.CheckEventDataRequest;
import com.pribevan.mars.net.game.request.CommandRequest;
import com.pribevan.mars.net.game.request.GetNicknameRequest;
import com.pribevan.mars.net.game.request.SendTradeDataRequest;
import com.pribevan.mars.net.game.request.SessionLoginRequest;
import com.pribevan.mars.net.game.request.SetNicknameRequest;

public class GameRequestQueue extends NetworkRequestQueue {
    public GameRequestQueue(String url)
    {
        super(url);
    }
    @Override
    public NetTaskHandlerBase createRequest(int protocol, int cmd) {
        switch(protocol) {
            case 999: {
                return new CommandRequest(1002,cmd);
            }
            default:
                return null;
        }
    }

    @Override
    public NetTaskHandlerBase createRequest(int command) {
        // Stays null when the command matches no case, because the switch has no default, so
        // callers receive null for any number outside 1 to 6.
        NetTaskHandlerBase Request = null;
        switch(command) {
            case 1:{
                Request = new SessionLoginRequest(1002);
                break;
            }
            case 2:{
                Request = new SendTradeDataRequest(1002);
                break;
            }
            case 3:{
                Request = new CheckEventDataRequest(1002);
                break;
            }
            case 4:{
                Request = new SetNicknameRequest(1002);
                break;
            }
            case 5:{
                Request = new GetNicknameRequest(1002);
                break;
            }
            case 6:{
                Request = new BindStatusRequest(1002);
                break;
            }
        }

        return Request;
    }
}
