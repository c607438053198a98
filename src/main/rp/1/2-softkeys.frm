# softkey labels over 1031: even frames left (anchor bottom-left), odd right (anchor bottom-right)
f 0 0 -24
f 0 -48 -24
f 1 0 -24
f 1 -48 -24
f 2 0 -24
f 2 -48 -24
f 3 0 -24
f 3 -48 -24
